/*
 * Lists saved favorites sorted by product name and lets each row be un-starred, re-starred or
 * opened. The star image keeps its drawable id in its view tag. The click handler reads that tag
 * to decide whether to ask for removal or add the favorite back. It then flips both image and tag
 * so the next tap goes the other way. Tapping the rest of the row finishes the activity and opens
 * an inquiry screen, chosen through Navigator from the product id by exact match first and by id
 * pattern after.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;
import com.dji.koinpay.R;
import com.dji.koinpay.administration.favorite.Favorite;

import app.common.Navigator;
import payment.bill.model.Credentials;
import payment.bill.model.PersonProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FavoriteAdapter extends BaseAdapter {

    public final Context context;
    public final ArrayList<PersonProfile> favorites;
    public Activity activity;

    public FavoriteAdapter(Context context, ArrayList<PersonProfile> favorites, Activity activity) {
        this.context = context;

        // Collections.sort reorders the caller's list in place, and the adapter keeps that same
        // list, so positions follow product-name order. Ties between equal names keep their
        // earlier order, because the sort is stable.
        Collections.sort(favorites, new Comparator<PersonProfile>() {
            @Override
            public int compare(PersonProfile lhs, PersonProfile rhs) {
                return lhs.getProductName().compareTo(rhs.getProductName());
            }
        });
        this.favorites = favorites;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return favorites.size();
    }

    @Override
    public Object getItem(int position) {
        return favorites.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final PersonProfile profile = favorites.get(position);

        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.favorite_detail, null);
        }

        ImageView imgFavoriteLogo = (ImageView) view.findViewById(R.id.imgFavProductLogo);
        final ImageView imgFavorite = (ImageView) view.findViewById(R.id.imgFavFavorite);
        TextView lblFavoriteCustomerID = (TextView) view.findViewById(R.id.lblFavCustomerID);
        TextView lblFavoriteProductName = (TextView) view.findViewById(R.id.lblFavProductName);
        TextView lblFavoriteCustomerName = (TextView) view.findViewById(R.id.lblFavCustomerName);

        imgFavoriteLogo.setImageResource(profile.getLogoRes());
        imgFavorite.setImageResource(profile.getStarRes());
        // The tag mirrors the shown drawable because an ImageView offers no getter for the
        // resource id it displays.
        imgFavorite.setTag(profile.getStarRes());

        imgFavorite.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The tag is an Integer here, so comparing decimal strings works the same as
                // comparing resource ids. An orange star means the row is currently a favorite.
                if (imgFavorite.getTag().toString().equals(Integer.toString(R.drawable.ic_star_orange))) {

                    final SweetAlertDialog pDialog = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE);
                    pDialog.setTitleText("Hapus favorite");
                    pDialog.setContentText("Anda yakin untuk menghapus favorite ?");
                    pDialog.setCancelText("Tidak");
                    pDialog.setConfirmText("Ya");
                    pDialog.showCancelButton(true);
                    // Image and tag change only when the user confirms. Cancelling leaves the
                    // orange star in place and sends nothing.
                    pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {

                        @Override
                        public void onClick(SweetAlertDialog dlg) {
                            dlg.dismissWithAnimation();

                            imgFavorite.setImageResource(R.drawable.ic_star);
                            imgFavorite.setTag(R.drawable.ic_star);
                            Favorite.sendFavoriteRequest(activity, profile.getProductId(), profile.getCustomerId());
                        }
                    });

                    pDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {

                        @Override
                        public void onClick(SweetAlertDialog dlg) {
                            dlg.cancel();
                        }
                    });
                    pDialog.show();
                } else {
                    // Re-starring needs no confirmation. The star turns orange at once, and the
                    // request carries the customer name along with the product and customer ids.
                    imgFavorite.setImageResource(R.drawable.ic_star_orange);
                    imgFavorite.setTag(R.drawable.ic_star_orange);

                    Favorite.sendFavoriteRequestWithName(activity, profile.getCustomerName(), profile.getProductId(), profile.getCustomerId());
                }
            }
        });

        lblFavoriteCustomerID.setText(profile.getCustomerId());
        lblFavoriteProductName.setText(profile.getProductName());
        lblFavoriteCustomerName.setText(profile.getCustomerName());

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only the customer id and product code are carried into the next screen.
                Credentials credentials = new Credentials();
                credentials.setCustomerId(profile.getCustomerId());
                credentials.setProductCode(profile.getProductId());
                // The activity is finished before navigation starts, so this list is not in the
                // back stack behind the opened screen.
                activity.finish();
                // Exact ids are matched first. For example, 560031 hits the telco case here and
                // never reaches the pay-TV prefix rule in the default branch.
                switch (profile.getProductId()) {
                    case "100311":
                        Navigator.openPlnNonTaglisInquiry(activity, credentials);
                        break;
                    case "900001":
                        Navigator.openDropdownInquiry(activity, credentials);
                        break;
                    case "100301":
                        Navigator.openPlnPostpaidInquiry(activity, credentials);
                        break;
                    case "520051":
                    case "540011":
                    case "584011":
                    case "520031":
                    case "585011":
                        Navigator.openBillInquiry(activity, credentials, profile.getProductId());
                        break;
                    case "520011":
                        Navigator.openTelco(activity, credentials);
                        break;
                    case "201111":
                    case "206121":
                    case "204111":
                    case "212121":
                    case "212111":
                        Navigator.openMultifinance(activity, credentials);
                        break;
                    case "100302":
                        Navigator.openPrepaidPln(activity, credentials);
                        break;
                    case "520021":
                    case "550041":
                    case "560031":
                        Navigator.openTelco(activity, credentials);
                        break;
                    default:
                        // The default branch matches by pattern, checked in order. An id that fits
                        // none of the rules opens nothing, although the activity has already been
                        // finished.
                        if (profile.getProductId().charAt(0) == '4') { // pdam
                            Navigator.openPdamInquiry(activity, credentials);
                        } else if (profile.getProductId().charAt(0) == '5' && "0.1".contains(profile.getProductId().substring(1, 2))
                                && "11,21,31,41,51,81,91".contains(profile.getProductId().substring(4, 6))) {     // prepaid phone credit
                            // Reached when the id starts with 5, its second character is 0, 1 or a
                            // dot, and characters five and six form one of the listed pairs. For
                            // example, 501011 qualifies, since it has 0 second and 11 at the end.
                            Navigator.openPhoneCredit(activity, credentials);
                        } else if (profile.getProductId().charAt(0) == '5' && "D".contains(profile.getProductId().substring(1, 2))
                                && "11,21,31,41,51,81,91".contains(profile.getProductId().substring(4, 6))) {    // data package prepaid phone
                            // Same shape, but with D as the second character. For example, 5D1021
                            // opens the data package screen.
                            Navigator.openDataPackage(activity, credentials);
                        } else if (profile.getProductId().equals("560011")) {
                            Navigator.openPayTv(activity, credentials);
                        } else if ("560_561_562".contains(profile.getProductId().substring(0, 3)) && !profile.getProductId().equals("560011")) {    // other paytv
                            // Other 560, 561 or 562 ids are cut to their prefix plus an underscore
                            // before pay TV opens. For example, 561021 becomes 561_.
                            credentials.setProductCode(profile.getProductId().substring(0, 3) + "_");
                            Navigator.openPayTv(activity, credentials);
                        } else if ("581".equals(profile.getProductId().substring(0, 3))) {
                            // 581 ids keep only the three-digit prefix. For example, 581011
                            // becomes 581.
                            credentials.setProductCode(profile.getProductId().substring(0, 3));
                            Navigator.openPayTv(activity, credentials);
                        }
                        break;
                }
            }
        });

        return view;
    }
}
