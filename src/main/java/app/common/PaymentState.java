/*
 * Holds one process-wide record of the current payment session: customer and product identifiers,
 * amounts, receipt data, flags and account addresses. They are kept as public fields with matching
 * getters and setters. The single object is built in the static initializer and returned by
 * getInstance, so all callers read and write the same fields. Amounts and counts are stored as
 * strings. reset clears the per-transaction fields but keeps the rest, and getProvider hides the
 * "unknown" marker.
 */
package app.common;

/**
 * @noinspection ALL
 */
public class PaymentState {

    /**
     * Assigned once during class initialization and never changed. No constructor is declared, so
     * the implicit public one still allows other instances to be made with new.
     */
    public static final PaymentState INSTANCE;
    public String customerId  = "";
    public String productCode = "";
    public String accountNumber = "";
    public String amount = "";
    public String transactionId = "";
    public String referenceNumber = "";
    public String customerName = "";
    public String billerName = "";
    public String period = "";
    public String productName = "";
    /**
     * statusCode, adminFee and totalCount start as "0" rather than empty, so they hold a parsable
     * zero before any value is set; reset restores only the first two.
     */
    public String statusCode = "0";
    public String adminFee = "0";
    public String provider = "";
    public String description = "";
    public String invoiceNumber = "";
    public String totalAmount = "";
    public String phoneNumber = "";
    public String dueDate = "";
    public String totalCount = "0";
    public String serialNumber = "";
    public String email = "";
    public String merchantId = "";
    /**
     * All flags start false; reset clears only loggedIn.
     */
    public boolean loggedIn = false;
    public boolean verified = false;
    public boolean paid = false;
    public boolean confirmed = false;
    public boolean refundable = false;
    public boolean cached = false;
    /**
     * Null until setReceiptImage is called, so readers must handle null.
     */
    public byte[] receiptImage = null;
    /**
     * rawResponse, otpCode, callbackUrl and sessionToken are not touched by reset and keep their
     * values across it.
     */
    public String rawResponse = "";
    public String otpCode = "";
    public String callbackUrl = "";
    public String sessionToken = "";
    /**
     * Addresses from the account configuration (endpoint 11), set at login.
     */
    public String pointUrl = "";
    /**
     * Like pointUrl, these are written only through their setters or directly, and reset keeps
     * them.
     */
    public String premiumUrl = "";
    public String reportingUrl = "";
    public String qrisUrl = "";

    static {
        INSTANCE = new PaymentState();
    }

    /**
     * Returns the same object on every call; the lock only guards reading a field that class
     * initialization has already set.
     */
    public synchronized static PaymentState getInstance() {
        return INSTANCE;
    }

    public String getOtpCode() {
        return otpCode;
    }

    public String getEmail() {
        return email;
    }

    public boolean isPaid() {
        return paid;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isRefundable() {
        return refundable;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public boolean isCached() {
        return cached;
    }

    /**
     * Clears loggedIn plus the product, amount, customer, biller, period, account, transaction and
     * reference fields, and resets statusCode and adminFee to "0". Provider, contact details,
     * totals, other flags, receipt, token and the URLs survive. Only reset, setProvider and
     * getProvider are synchronized, so the lock orders just those three.
     */
    public synchronized void reset() {
        loggedIn = false;
        statusCode = "0";
        adminFee = "0";
        productName = "";
        amount = "";
        customerId = "";
        billerName = "";
        period = "";
        productCode = "";
        accountNumber = "";
        transactionId = "";
        referenceNumber = "";
        customerName = "";
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public void setAdminFee(String adminFee) {
        this.adminFee = adminFee;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    /**
     * Shares the instance monitor with getProvider and reset.
     */
    public synchronized void setProvider(String provider) {
        this.provider = provider;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setRefundable(boolean refundable) {
        this.refundable = refundable;
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getProductCode() {
        return productCode;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getPeriod() {
        return period;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getProductName() {
        return productName;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setBillerName(String billerName) {
        this.billerName = billerName;
    }

    public String getAdminFee() {
        return adminFee;
    }

    public void setReferenceNumber(String referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setTotalCount(String totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Matching ignores case: "UNKNOWN" or "Unknown" gives "", and any other value comes back as
     * stored. The default "" passes through. A null provider throws NullPointerException here.
     * Reading the public field directly skips this filter.
     */
    public synchronized String getProvider() {
        return (provider.equalsIgnoreCase("unknown")) ? "" : provider;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Stores the caller's array reference, and getReceiptImage returns the same reference, so
     * later changes to that array show through this object.
     */
    public void setReceiptImage(byte[] receiptImage) {
        this.receiptImage = receiptImage;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public void setSessionToken(String token) {
        sessionToken = token;
    }

    public String getDescription() {
        return description;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setRawResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }

    public String getAmount() {
        return amount;
    }

    public void setOtpCode(String otpCode) {
        this.otpCode = otpCode;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getBillerName() {
        return billerName;
    }

    public String getReferenceNumber() {
        return referenceNumber;
    }

    public String getTotalCount() {
        return totalCount;
    }

    public byte[] getReceiptImage() {
        return receiptImage;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setPointUrl(String pointUrl) {
        this.pointUrl = pointUrl;
    }

    public void setPremiumUrl(String premiumUrl) {
        this.premiumUrl = premiumUrl;
    }

    public void setReportingUrl(String reportingUrl) {
        this.reportingUrl = reportingUrl;
    }

    public void setQrisUrl(String qrisUrl) {
        this.qrisUrl = qrisUrl;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getRawResponse() {
        return rawResponse;
    }
}
