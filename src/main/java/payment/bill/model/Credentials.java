package payment.bill.model;

import java.io.Serializable;

public class Credentials implements Serializable {

    public String token;
    public String username;

    public Credentials() {
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public void setToken(String s) {
        token = s;
    }

    public void setUsername(String s) {
        username = s;
    }
}
