/*
 * Runs the start screen: it loads the session and referrer, sends an invalid session to Login, and
 * otherwise shows a two-page ViewPager with a dot indicator and skip and next buttons. Page
 * changes redraw the dots and swap the button texts, while the buttons move one page or leave for
 * Login at either end. The second page has its own login and registration buttons, whose
 * visibility and handlers depend on the app's minor version and the registration switch in
 * MenuCache. Leaving by either route marks the session inactive before starting the next activity
 * and finishing this one.
 */
package com.dji.koinpay.welcome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dji.koinpay.R;
import com.dji.koinpay.administration.Registration;
import com.dji.koinpay.auth.Login;

import app.common.AppUtils;
import app.common.AppVersion;
import app.common.MenuCache;
import app.common.SessionStore;
import app.task.ReferrerFetcher;

public class Welcome extends AppCompatActivity {

    public ViewPager viewPager;
    public LinearLayout dotsLayout;
    public TextView[] dots;
    public int[] slideLayouts;
    public SlidePagerAdapter pagerAdapter;
    public Button skipButton;
    public Button nextButton;
    /**
     * Shared session taken from SessionStore.getInstance in onCreate; goToLogin and
     * goToRegistration depend on it being set first.
     */
    public SessionStore session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        AppUtils.fixFontScale(getResources().getConfiguration(), this);

        //set session
        session = SessionStore.getInstance(this);
        //set referrer
        if( session.getReferrer().isEmpty() ){
            // With no referrer stored, ReferrerFetcher is asked to obtain one; otherwise the
            // stored value becomes the default agent code in MenuCache.
            ReferrerFetcher.fetchReferrer(this);
        }else{
            MenuCache.defaultAgentCode = session.getReferrer();
            System.out.println(MenuCache.defaultAgentCode);
        }

        // redirect to login
        if ( !session.isSessionValid() ) {
            // finish() does not return from onCreate, so the rest of the setup below still runs
            // before the activity is removed; goToLogin already calls finish, so this second call
            // only repeats it.
            goToLogin();
            finish();
        }

        // Make notification bar transparent
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility( View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN );
        }

        setContentView(R.layout.activity_welcome);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        skipButton = (Button) findViewById(R.id.btn_skip);
        nextButton = (Button) findViewById(R.id.btn_next);

        // Minor versions 7 and 8 get dark gray text on both buttons; other versions keep the
        // layout colors.
        if( AppVersion.getMinorVersion() == 7 ) {
            //set text color btn_skip and btn_next
            skipButton.setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
            nextButton.setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
        } else if( AppVersion.getMinorVersion() == 8 ){
            //set text color btn_skip and btn_next
            skipButton.setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
            nextButton.setTextColor(ContextCompat.getColorStateList(getApplicationContext(), R.color.darkGray));
        }
        // layouts of all slides
        slideLayouts = new int[] {
                R.layout.welcome_slide2,
                R.layout.welcome_slide1
        };

        // adding dot indicator
        drawDots(0);
        // make status bar transparent for only android 5 above
        makeStatusBarTransparent();

        // set up pager adapter
        pagerAdapter = new SlidePagerAdapter();
        // Page order follows slideLayouts: position 0 is welcome_slide2 and position 1 is
        // welcome_slide1, the page that instantiateItem wires with the login and registration
        // buttons.
        viewPager.setAdapter(pagerAdapter);
        // pageChangeListener is a field initializer, so it already exists when it is registered
        // here, even though it is declared further down.
        viewPager.addOnPageChangeListener(pageChangeListener);

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On a later page the left button goes back one page; on the first page it leaves
                // for Login.
                int prevItem = getRelativeItem(0);

                if( prevItem > 0 ){
                    viewPager.setCurrentItem(prevItem - 1);
                } else {
                    // kondisi pada halaman pertama
                    goToLogin();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int nextItem = getRelativeItem(1);

                // Example: with two slides, pressing next on page 0 gives 1, which is below 2, so
                // the pager advances; on page 1 it would give 2 and lead to Login, though
                // onPageSelected hides this button on the last page.
                if( nextItem < slideLayouts.length ) {
                    // move to next screen
                    viewPager.setCurrentItem(nextItem);
                } else {
                    // kondisi pada halaman terakhir
                    goToLogin();
                }
            }
        });
    }

    /**
     * Rebuilds the indicator from scratch on each call, with one bullet TextView per slide in the
     * inactive color for the current page, then recolors the current page's bullet with its active
     * color. Both color arrays are indexed by page number, so each must hold at least one entry
     * per slide.
     */
    public final void drawDots(int currentPage) {
        dots = new TextView[slideLayouts.length];

        int[] activeColors = getResources().getIntArray(R.array.array_dot_active);
        int[] inactiveColors = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText( Html.fromHtml("&#8226;") );
            dots[i].setTextSize(35);
            // Example: on page 1 both bullets get inactiveColors[1] here, and then bullet 1 is
            // recolored with activeColors[1] below.
            dots[i].setTextColor(inactiveColors[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        // Guards the recolor when there are no slides, because dots[currentPage] would not exist
        // then.
        if (dots.length > 0)
            dots[currentPage].setTextColor(activeColors[currentPage]);
    }

    // for sdk version above than 5
    public final void makeStatusBarTransparent() {
        // setStatusBarColor needs API 21, so older devices keep their default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Returns the current pager position shifted by the offset, for example 1 on page 0 for the
     * next button.
     */
    public final int getRelativeItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    public final void goToLogin() {
        // Marking the session inactive comes before the jump, and finish removes this screen so
        // back does not return to it.
        session.setSessionActive(false);

        // jump to login screen
        startActivity(new Intent(Welcome.this, Login.class));
        finish();
    }

    public final void goToRegistration() {
        session.setSessionActive(false);

        // jump to registration screen
        startActivity(new Intent(Welcome.this, Registration.class));
        finish();
    }

    //  viewpager change listener
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

            // redraw dots and update the button texts
            drawDots(position);
            // The last page hides next and relabels skip as the back button; every other page
            // shows next again and restores both texts.
            if ( position == slideLayouts.length - 1 ) {
                // last page: hide next button
                nextButton.setVisibility(View.GONE);
                skipButton.setText(getString(R.string.prev));
            } else {
                // still pages are left
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(getString(R.string.next));
                skipButton.setText(getString(R.string.skip));
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int value) {

        }
    };

    /* View pager adapter for the welcome slides */
    public class SlidePagerAdapter extends PagerAdapter {

        public LayoutInflater inflater;

        @Override
        public int getCount() {
            return slideLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the inflated view itself as the page key, so an identity
            // comparison is enough.
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is inflated without attaching and then added to the container by hand,
            // which destroyItem undoes.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(slideLayouts[position], container, false);
            container.addView(view);

            // Only position 1, the welcome_slide1 layout, has the login and registration buttons
            // looked up here.
            if( position == 1 ) {
                Button btnDaftar = (Button) view.findViewById(R.id.btnDaftarWelcome);
                Button btnLogin = (Button) view.findViewById(R.id.btnLoginWelcome);

                // Minor versions 7 and 9 hide the registration button first; the checks below can
                // still attach its click handler.
                if( AppVersion.getMinorVersion() == 7 ) {
                    btnDaftar.setVisibility(View.INVISIBLE);
                } else if( AppVersion.getMinorVersion() == 9 ) {
                    btnDaftar.setVisibility(View.INVISIBLE);
                }

                btnLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        goToLogin();
                    }
                });

                // Registration is wired only when the minor version is not 6 and
                // MenuCache.isActive is set, and minor 4 also gets the rounded accent background;
                // otherwise the button is hidden and made non-clickable.
                if(AppVersion.getMinorVersion() != 6 && MenuCache.isActive) {

                    if ( AppVersion.getMinorVersion() == 4 ) {
                        // set Rounded background registration button
                        setRoundedBackground(btnDaftar, ContextCompat.getColor(Welcome.this, R.color.colorAccent));
                    }

                    btnDaftar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            goToRegistration();
                        }
                    });
                } else {// if Active register
                    btnDaftar.setVisibility(View.INVISIBLE);
                    btnDaftar.setClickable(false);
                }// END IF ACTIVE REGISTER
            }// END IF PAGE 1

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }
    }

    /**
     * Gives the view a rectangle background with a 15-pixel corner radius in the given color,
     * replacing any background it had.
     */
    public static void setRoundedBackground(View view, int color){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadius(15);
        gradientDrawable.setColor(color);
        view.setBackground(gradientDrawable);
    }
}
