/*
 * Shows a reward settings dialog with history, help and logout buttons, styled from the "Settings"
 * section of the reward settings JSON. onCreate drops the title bar, inflates the layout, binds
 * and wires the buttons, then applies the style. Any click runs its action on the hosting
 * HomeActivity and dismisses the dialog. Logout clears the stored reward token and the Facebook
 * login before replacing the screen with the reward login, while history and help are added
 * through addFragment.
 */
package com.jalrotec.tac.reward;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.facebook.login.LoginManager;
import com.jalrotec.tac.R;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.home.HomeActivity;
import com.jalrotec.tac.utils.ColorUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RwSettingDialog extends Dialog implements View.OnClickListener {
    /**
     * Must be a HomeActivity: each button action casts it to one to change screens.
     */
    public Context mContext;

    public View mBackgroundView;
    public Button mBtnHistory;
    public Button mBtnHelp;
    public Button mBtnLogout;
    public Dialog mDialog;

    public RwSettingDialog(Context context) {
        super(context);

        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.fragment_rw_setting);

        mBtnHistory = findViewById(R.id.btn_rwHistory);
        mBtnHelp = findViewById(R.id.btn_rwHelp);
        mBtnLogout = findViewById(R.id.btn_rwLogout);

        mBtnHistory.setOnClickListener(this);
        mBtnHelp.setOnClickListener(this);
        mBtnLogout.setOnClickListener(this);

        mBackgroundView = findViewById(R.id.background_view);

        // Runs last because it styles the views bound just above.
        ParseSettingAndUpdateUI();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.btn_rwHistory:
                showRwHistory();
                break;
            case R.id.btn_rwHelp:
                callHelp();
                break;
            case R.id.btn_rwLogout:
                callLogout();
                break;
        }
        // Dismisses after every click, including any view id not matched above.
        dismiss();
    }

    /**
     * Missing keys throw into the single catch, so a failure part way leaves earlier styling
     * applied and the rest at layout defaults. The Help button gets no text from the settings and
     * keeps the text from its layout.
     */
    private void ParseSettingAndUpdateUI() {
        JSONObject jsonObj, jsonSetting, jsonButton;
        String strSetting = AppCore.getInstance().getAppSettings().getRewardSettingJson();

        try {
            jsonObj = new JSONObject(strSetting);
            jsonSetting = jsonObj.getJSONObject("Settings");

            String strBgColor = jsonSetting.getString("Background_Color");
            mBackgroundView.setBackgroundColor(ColorUtils.getARGBColorFromRGBA(strBgColor));

            jsonButton = jsonSetting.getJSONObject("Redemption_History_Button");

            String strText = jsonButton.getString("Text");
            int nFontSize = jsonButton.getInt("Font_Size");
            String strFontColor = jsonButton.getString("Color");
            String strFont = jsonButton.getString("Font");
            String strButtonColor = jsonButton.getString("Background_Color");

            mBtnHistory.setTextColor(ColorUtils.getARGBColorFromRGBA(strFontColor));
            mBtnHistory.setText(strText);
            mBtnHistory.setTextSize(TypedValue.COMPLEX_UNIT_SP, nFontSize);
            mBtnHistory.setBackgroundColor(ColorUtils.getARGBColorFromRGBA(strButtonColor));

            jsonButton = jsonSetting.getJSONObject("Logout_Button");

            strText = jsonButton.getString("Text");
            nFontSize = jsonButton.getInt("Font_Size");

            strFontColor = jsonButton.getString("Color");
            strFont = jsonButton.getString("Font");
            strButtonColor = jsonButton.getString("Background_Color");

            mBtnLogout.setTextColor(ColorUtils.getARGBColorFromRGBA(strFontColor));
            mBtnLogout.setText(strText);
            mBtnLogout.setTextSize(TypedValue.COMPLEX_UNIT_SP, nFontSize);
            mBtnLogout.setBackgroundColor(ColorUtils.getARGBColorFromRGBA(strButtonColor));


            // the Help button reuses the Logout button style
            mBtnLogout.setTextColor(ColorUtils.getARGBColorFromRGBA(strFontColor));
            mBtnHelp.setTextColor(ColorUtils.getARGBColorFromRGBA(strFontColor));
            mBtnHelp.setTextSize(TypedValue.COMPLEX_UNIT_SP, nFontSize);
            mBtnHelp.setBackgroundColor(ColorUtils.getARGBColorFromRGBA(strButtonColor));


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void callLogout() {
        // Clears the reward token and the Facebook login session before leaving, so the login
        // screen starts signed out.
        AppCore.getInstance().setRewardToken(null);
        LoginManager.getInstance().logOut();

        ((HomeActivity)mContext).replaceFragment(new RewardLoginFragment(), "RwLogin_Frm");
    }

    /**
     * History and help are opened with addFragment, while logout uses replaceFragment.
     */
    private void showRwHistory() {
        ((HomeActivity)mContext).addFragment(new RwHistoryFragment(), "RwHistory_Frm");
    }

    private void callHelp() {
        ((HomeActivity)mContext).addFragment(RwHtmlFragment.newInstance("help"), "Rw_Html_Frm");
    }
}
