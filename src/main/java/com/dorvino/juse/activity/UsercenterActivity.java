/*
 * Shows the signed-in member's profile and routes the user-center entries. onCreate injects the
 * views, wires every entry to onClick, and reads a serialized LoginResponse from the saved state
 * or, on a fresh start, from the launching intent; onSaveInstanceState writes it back under the
 * same "loginResponse" key. Order, help and about taps go through startRequest, and their results
 * come back to onRequestSuccess. That method picks the next screen by response type and, for
 * OtherResponse, by its requestApi value. Logout removes the cookie, closes this screen and opens
 * the login screen.
 */
package com.dorvino.juse.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dorvino.juse.R;
import com.dorvino.juse.domain.response.LoginResponse;
import com.dorvino.juse.domain.response.OrderListResponse;
import com.dorvino.juse.domain.response.OtherResponse;
import com.dorvino.juse.domain.response.Response;
import com.dorvino.juse.service.MainService;
import com.dorvino.juse.utils.UCUtils;
import com.dorvino.juse.utils.inject.From;
import com.dorvino.juse.utils.inject.Injector;

import java.io.Serializable;

public class UsercenterActivity extends BaseActivity implements OnClickListener {

    /**
     * Member data shown on this screen; it stays null if neither bundle carries it, and then the
     * labels keep their layout text.
     */
    private LoginResponse loginResponse;

    // @formatter:off
    @From(R.id.title_back_btn) private View backBtn;
    @From(R.id.usercenter_welcome) private TextView welcomeTextView;
    @From(R.id.usercenter_member_level) private TextView memberLevelTextView;
    @From(R.id.usercenter_member_discount) private TextView memberDiscountTextView;
    @From(R.id.usercenter_member_money) private TextView memberMoneyTextView;
    @From(R.id.usercenter_coupon_count) private TextView couponCountTextView;
    @From(R.id.usercenter_myorder) private View myOrderView;
    @From(R.id.usercenter_mycoupon) private View myCouponView;
    @From(R.id.usercenter_help) private View helpView;
    @From(R.id.usercenter_about) private View aboutView;
    @From(R.id.logout_btn) private View logoutView;
    // @formatter:on

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.usercenter);
        // Injection runs after setContentView so the @From fields can be found in the inflated
        // layout; the listener calls below need those fields filled.
        Injector.inject(this);

        backBtn.setOnClickListener(this);
        myOrderView.setOnClickListener(this);
        myCouponView.setOnClickListener(this);
        helpView.setOnClickListener(this);
        aboutView.setOnClickListener(this);
        logoutView.setOnClickListener(this);

        // A recreated instance reads its own saved bundle instead of the intent extras, so the key
        // read here must match the one written in onSaveInstanceState.
        Bundle bundle = savedInstanceState == null ? getIntent().getExtras() : savedInstanceState;
        if (bundle != null) {
            loginResponse = (LoginResponse) bundle.getSerializable("loginResponse");
        }

        if (loginResponse != null) {
            welcomeTextView.setText("欢迎你," + loginResponse.nickName + "会员");
            memberLevelTextView.setText(loginResponse.levelName);
            memberDiscountTextView.setText(loginResponse.memberDiscount + "折");
            memberMoneyTextView.setText(String.valueOf(loginResponse.memberMoney));
            // Shows the coupon count with a unit suffix, e.g. three coupons display as "3张";
            // memberCoupon must be non-null whenever loginResponse is.
            couponCountTextView.setText(loginResponse.memberCoupon.size() + "张");
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saving the member lets a recreated activity rebuild its labels without the original
        // intent.
        outState.putSerializable("loginResponse", loginResponse);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRequestSuccess(Response response, Serializable ext) {
        if (response instanceof OrderListResponse) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("orderListResponse", response);
            qStartActivity(OrderListActivity.class, bundle);
        } else if (response instanceof OtherResponse) {

            Bundle bundle = new Bundle();
            bundle.putSerializable("otherResponse", response);

            // Help and about both return an OtherResponse, so requestApi tells them apart; any
            // other value opens no screen.
            if ("help".equals(response.requestApi)) {
                qStartActivity(HelpActivity.class, bundle);
            } else if ("about".equals(response.requestApi)) {
                qStartActivity(AboutActivity.class, bundle);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(backBtn)) {
            finish();
        } else if (v.equals(myOrderView)) { // 订单
            startRequest(true, new NetworkCallback() {
                @Override
                public void onRequest(MainService mainService) {
                    // Reads loginResponse.uid, so this entry needs the member loaded in onCreate.
                    mainService.orderList(loginResponse.uid);
                }
            });
        } else if (v.equals(myCouponView)) { // 优惠券
            qStartActivity(CouponListActivity.class, null);
        } else if (v.equals(helpView)) {
            startRequest(true, new NetworkCallback() {
                @Override
                public void onRequest(MainService mainService) {
                    mainService.help();
                }
            });
        } else if (v.equals(aboutView)) {
            startRequest(true, new NetworkCallback() {
                @Override
                public void onRequest(MainService mainService) {
                    mainService.about();
                }
            });
        } else if (v.equals(logoutView)) { // 登出
            // The cookie is removed before the login screen is started, and this screen is
            // finished so it is not left behind it.
            UCUtils.removeCookie();
            finish();
            qStartActivity(LoginActivity.class, null);
        }
    }

}
