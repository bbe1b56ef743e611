/*
 * Displays the signed-in user's stored profile and offers logout. onCreate reads the name, first
 * and last name, email and picture URL from Pref, with an empty string when a key is absent. It
 * fills the header text, the three edit fields and the avatar, then sets up the toolbar and
 * requests an interstitial ad. The logout button signs out of Facebook, clears login_flag, resets
 * four first-run showcase flags and opens LoginActivity. On the first visit, a one-time showcase
 * highlights the logout button.
 */
package com.pritedex.moviereviewtrailer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class UserActivity extends BaseActivity {
    /**
     * Snapshot of profile values read from Pref in onCreate.
     */
    String name,firstname,lastname,profilepic,SocialId,email;
    TextView  tvUsername;
    EditText edtFirstname,edtLastname,edtEmail;
    ImageView ivImage;
    Button btnFbLogout;

    InterstitialAd mInterstitialAd;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Initializes the Facebook SDK before the layout is set and before LoginManager is used in
        // the logout handler.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_user);
        name = Pref.getValue(this, "name", "");
        firstname = Pref.getValue(this, "firstname", "");
        lastname = Pref.getValue(this, "lastname", "");
        profilepic = Pref.getValue(this, "profilepic", "");
        SocialId = Pref.getValue(this, "SocialId", "");
        email = Pref.getValue(this, "email", "");

        tvUsername = (TextView) findViewById(R.id.tvUsername);
        edtFirstname = (EditText) findViewById(R.id.edtFirstname);
        edtLastname = (EditText) findViewById(R.id.edtLastname);
        edtEmail = (EditText) findViewById(R.id.edtEmail);
        ivImage = (ImageView) findViewById(R.id.ivImage);

        btnFbLogout = (Button) findViewById(R.id.btnFbLogout);
        // Loads the stored picture URL into the avatar, with the gray person icon as the
        // placeholder.
        UrlImageViewHelper.setUrlDrawable(ivImage,profilepic,R.mipmap.ic_action_person_gray);
        tvUsername.setText(name);
        edtFirstname.setText(firstname);
        edtLastname.setText(lastname);
        edtEmail.setText(email);


        btnFbLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Signs out of Facebook and clears login_flag before handing off to LoginActivity.
                LoginManager.getInstance().logOut();
                Pref.setValueboolean( UserActivity.this, "login_flag", false);
                Intent intent = new Intent(UserActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();

                // finish() does not end this method, so these resets still run after LoginActivity
                // is started; clearing them makes each first-run showcase appear again on its next
                // visit.
                Pref.setValueboolean(getApplicationContext(), "isReviewProfile", false);
                Pref.setValueboolean(getApplicationContext(), "isReviewHome", false);
                Pref.setValueboolean(getApplicationContext(), "isReviewDetail", false);
                Pref.setValueboolean(getApplicationContext(), "isReviewTrailerview", false);
            }
        });

        // The flag is set before showing, so the showcase appears once until logout resets it.
        if(!Pref.getValueboolean(getApplicationContext(),"isReviewProfile",false)) {
            Pref.setValueboolean(getApplicationContext(),"isReviewProfile",true);
            FancyShowCaseView fancyShowCaseView1 = new FancyShowCaseView.Builder(UserActivity.this)
                    .title("You can Logout from here!")
                    .focusOn(btnFbLogout).build();
            new FancyShowCaseQueue().add(fancyShowCaseView1).show();
        }

        Toolbar toolbar_forgot= (Toolbar)findViewById(R.id.toolbar_forgot);
        setSupportActionBar(toolbar_forgot);
        ActionBar ab = getSupportActionBar();
        ab.setHomeAsUpIndicator(R.mipmap.ic_action_navigation_arrow_back);
        ab.setDisplayHomeAsUpEnabled(true);
        // The title is set as a plain string first so that the white span below covers the whole
        // text.
        ab.setTitle("User profile");
        Spannable text = new SpannableString(ab.getTitle());
        text.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.white)), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ab.setTitle(text);

        //ad init
        mInterstitialAd = new InterstitialAd(UserActivity.this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ads_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up simply finishes this activity and consumes the event; other items go to the
        // superclass handling.
        if(item != null && item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }else {
            return super.onOptionsItemSelected(item);
        }
    }
}
