/*
 * Builds a contact form from the JSON of one menu entry and sends the filled-in values by email.
 * newInstance stores the menu id in the fragment arguments, and onCreate reads it back.
 * onCreateView inflates the layout and calls UpdateUI, which looks the menu up in the app
 * settings, parses its style JSON, adds one tagged row per form element and stores the recipient
 * addresses. The send button calls sendEmail, which walks those rows in order by their tags, stops
 * at an empty required field and otherwise hands the text to an email chooser. Font downloads for
 * every instance run on one static background handler.
 */
package com.jalrotec.tac.contact;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.jalrotec.tac.R;
import com.jalrotec.tac.app.AppCore;
import com.jalrotec.tac.common.entities.Menu;
import com.jalrotec.tac.parser.JsonParser;
import com.jalrotec.tac.utils.ColorUtils;
import com.jalrotec.tac.utils.FontUtils;
import com.jalrotec.tac.utils.StringUtils;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class ContactFragment extends Fragment {

    /**
     * Bundle key under which newInstance stores the menu id that onCreate reads back.
     */
    private static final String ARG_MENU_ID = "menu_id";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private View rootView;
    /**
     * Holds the button of the last "button" element built; each such button sends the form.
     */
    private Button mBtnSend;
    private LinearLayout mContainerView;
    private NestedScrollView mScrollView;
    /**
     * Taken from the context in onCreateView and used by UpdateUI to inflate every row.
     */
    private LayoutInflater mLayoutInflater;
    private LayoutInflater mTextAreaInflater;
    private LayoutInflater mButtonInflater;

    private OnFragmentInteractionListener mListener;
    /**
     * Stays 0 when the fragment is created without arguments.
     */
    private int menuID;
    /**
     * Static, so one handler and its thread serve every instance for the life of the process.
     */
    private static Handler mHandler;
    /**
     * Recipient addresses read from the form JSON; sendEmail passes all of them as the email's To
     * list.
     */
    private ArrayList<String> validEmailList;

    public ContactFragment() {
        // Required empty public constructor
    }


    /**
     * Puts the id in the arguments bundle rather than in a field, because the framework restores
     * arguments when it recreates the fragment.
     */
    public static ContactFragment newInstance(int menuID) {
        ContactFragment fragment = new ContactFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MENU_ID, menuID);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Read on every creation, including recreation, from the bundle that newInstance
            // filled.
            menuID = getArguments().getInt(ARG_MENU_ID);
        }
        // Starts empty; UpdateUI fills it once the view is built.
        validEmailList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_contact, container, false);
        mScrollView = rootView.findViewById(R.id.scrollView);
        // getContext() is non-null here because onCreateView runs only while the fragment is
        // attached.
        mLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mContainerView = rootView.findViewById(R.id.containerView);
        mContainerView.requestFocus();

        // Must run after mContainerView and mLayoutInflater are set, since UpdateUI uses both.
        UpdateUI();
        return rootView;
    }

    /**
     * Forwards the uri only when a listener is set; otherwise the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to its host after detaching.
        mListener = null;
    }

    /**
     * Builds the body from the rows in the order UpdateUI added them. A TEXT row yields
     * "label:\nvalue\n" and a TEXT_AREA row yields "label:value\n", so label "Name*" with value
     * "Ann" gives "Name*:\nAnn\n". An empty required field shows the alert and returns before any
     * intent is built.
     */
    private void sendEmail() {

        String message = "";
                for (int i = 0; i < mContainerView.getChildCount(); i++) {
                    int childCount = mContainerView.getChildCount();
                    View child = mContainerView.getChildAt(i);
                    String tag = (String) child.getTag();
                    // Header and button rows carry no tag and are skipped.
                    if (tag == null) {
                        continue;
                    }
                    if (tag.equals("TEXT")) {

                        TextView mLabel_text = child.findViewById(R.id.label_text);
                        String text = mLabel_text.getText().toString();
                        // required fields are marked by a trailing "*" in their label
                        String requiredStar = "*";
                        // Whether a field is required is read back from the label alone, so the
                        // star that UpdateUI appends is what marks a field here.
                        boolean isRequired = text.endsWith(requiredStar);
                        if (isRequired) {
                            EditText mEditText = child.findViewById(R.id.edit_text);
                            int textlength = mEditText.getText().length();
                            if (textlength == 0) {
                                showErrorAlert();
                                // Returning here discards the partly built message; nothing is
                                // sent until every required field has text.
                                return;
                            }
                            // The label text, star included, goes into the message.
                            message += mLabel_text.getText() + ":\n" + mEditText.getText() + "\n";
                        } else {
                            EditText mEditText = child.findViewById(R.id.edit_text);
                            message += mLabel_text.getText() + ":\n" + mEditText.getText() + "\n";
                        }
                    } else if (tag.equals("TEXT_AREA")) {


                        TextView mLabel_text = child.findViewById(R.id.label_text);

                        String text = mLabel_text.getText().toString();
                        String requiredStar = "*";
                        boolean isRequired = text.endsWith(requiredStar);
                        if (isRequired) {
                            // Text areas hold their input under fieldMessage rather than
                            // edit_text, matching the id that UpdateUI uses for textbox rows.
                            EditText mEditMessage = child.findViewById(R.id.fieldMessage);
                            int textlength = mEditMessage.getText().length();
                            if (textlength == 0) {
                                showErrorAlert();
                                return;
                            }
                            // Unlike text rows, no line break follows the colon here.
                            message += mLabel_text.getText() + ":" + mEditMessage.getText() + "\n";
                        } else {
                            EditText mEditMessage = child.findViewById(R.id.fieldMessage);
                            message += mLabel_text.getText() + ":" + mEditMessage.getText() + "\n";
                        }
                    }
                }
        // An empty recipient list gives an empty To array.
        String[] mailTo = new String[validEmailList.size()];
        mailTo = validEmailList.toArray(mailTo);
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, mailTo);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Hello There");
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);
        // setType replaces the earlier text/plain, so the intent's final MIME type is
        // message/rfc822.
        emailIntent.setType("message/rfc822");

        try {
            // When no activity can handle the chooser, ActivityNotFoundException is caught and a
            // toast is shown instead.
            startActivity(Intent.createChooser(emailIntent, "Send email using..."));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "No email clients installed.", Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Blocks the send with a message; the OK listener does nothing because the dialog button
     * dismisses the dialog by itself.
     */
    private void showErrorAlert() {
        new AlertDialog.Builder(getActivity())
                .setIcon(R.mipmap.ic_launcher)
                .setTitle("")
                .setMessage("Please enter all required values.")
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    public static boolean isValidEmail(String email) {
        String emailPattern = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
        return Pattern.compile(emailPattern, Pattern.CASE_INSENSITIVE).matcher(email).matches();
    }

    /**
     * Jsoup parses the markup, and text() returns the combined text with whitespace normalised, so
     * "<p>Hi <b>there</b></p>" becomes "Hi there".
     */
    public static String html2text(String html) {
        return Jsoup.parse(html).text();
    }

    /**
     * Reads menu.value as the form definition and menu.css as its style. Both parse steps catch
     * JSONException and only print it, so bad JSON leaves the form partly or wholly empty instead
     * of crashing.
     */
    public void UpdateUI() {
        Menu menu = AppCore.getInstance().getAppSettings().findMenuWithID(menuID);
        String menuStrJson = menu.value;
        String contactCssString = menu.css;
        ContactCss css = null;
        try {
            // On a parse error css stays null, and every css-guarded branch below uses its fixed
            // default.
            css = JsonParser.parseContactCss(new JSONObject(contactCssString));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject contactFormJSON = new JSONObject(menuStrJson);
            // A missing form_configuration throws into the outer catch, so no rows are added and
            // no recipients are read.
            JSONArray form_configuration = contactFormJSON.getJSONArray("form_configuration");
            if (form_configuration.length() == 0) {
                // Returning on an empty form also skips the recipient list, which then keeps its
                // earlier contents.
                return;
            }
            if (css != null) {
                // Padding is applied only when style data exists; otherwise the layout's own
                // padding stays.
                mContainerView.setPadding(css.leftPadding, css.topPadding, css.rightPadding, css.bottomPadding);
            }

            int totalElements = form_configuration.length();
            for (int i = 0; i < totalElements; i++) {
                JSONObject object = form_configuration.getJSONObject(i);
                // A missing "type", or further down a missing "label", throws out of the loop. The
                // rows already added stay, and the remaining rows and the recipients are skipped.
                String typeStr = object.getString("type");
                boolean isRequired = false;
                if (object.has("required")) {
                    // Defaults to false when the key is absent.
                    isRequired = object.getBoolean("required");
                }
                View element = null;

                if (typeStr.equals("header")) {
                    // Inflating against the scroll view gives the row FrameLayout layout params,
                    // since NestedScrollView extends FrameLayout. That is why later branches can
                    // cast them to FrameLayout.LayoutParams, even though the row is added to the
                    // container.
                    element = mLayoutInflater.inflate(R.layout.layout_header, mScrollView, false);

                    TextView mHeader = element.findViewById(R.id.header_title);
                    String headerStr = object.getString("label");
                    mHeader.setText(headerStr);
                    int headerFontColor=0;
                    if(css!=null)
                    {
                        headerFontColor=css.headerFontColor;
                    }
                    // Without style data the colour is 0, the colour int for fully transparent.
                    mHeader.setTextColor(headerFontColor);

                    float fontSize=20;
                    if (css!=null)
                    {
                        fontSize =css.headerFontSize;
                    }
                    // Sizes are given in sp, so the value scales with the user's font setting.
                    mHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                    String headerFontStyle = null;
                    if(css!=null)
                    {
                        headerFontStyle=css.headerFontStyle;
                    }
                    if (css!=null)
                    FontUtils.requestDownload(headerFontStyle, mHeader, getActivity(), getHandlerThreadHandler());
                } else if (typeStr.equals("text")) {
                    element = mLayoutInflater.inflate(R.layout.layout_text, mScrollView, false);

                    if (css!=null)
                    {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)element.getLayoutParams();
                        // Only the top margin is set, giving the configured gap above each row.
                        params.setMargins(0, css.spaceBetweenFormElements,0,0);
                        element.setLayoutParams(params);
                        element.requestLayout();
                    }
                    String placeholder = "";
                    // The placeholder is optional and defaults to an empty hint.
                    if (object.has("placeholder")) {
                        placeholder = object.getString("placeholder");
                    }

                    String label = object.getString("label");
                    TextView mLabel_text = element.findViewById(R.id.label_text);
                    EditText mEditText = element.findViewById(R.id.edit_text);

                    if (isRequired) {
                        // The appended star is how sendEmail later recognises this field as
                        // required.
                        mLabel_text.setText(label + "*");
                    } else {
                        mLabel_text.setText(label);
                    }

                    int labelFontColor = 0;
                    if (css != null) {
                        labelFontColor = css.labelFontColor;
                    }
                    mLabel_text.setTextColor(labelFontColor);
                    float labelFontSize = 16;
                    if (css != null) {
                        labelFontSize = css.labelFontSize;
                    }
                    mLabel_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelFontSize);

                    String labelFontStyle = null;
                    if (css != null) {
                        labelFontStyle = css.labelFontStyle;
                    }
                    if (css != null) {
                        FontUtils.requestDownload(labelFontStyle, mLabel_text, getActivity(), getHandlerThreadHandler());
                    }


                    GradientDrawable gd = new GradientDrawable();
                    gd.setShape(GradientDrawable.RECTANGLE);

                    // Without style data the input background is red.
                    int inputBackgroundColor = Color.RED;
                    if (css != null) {
                        inputBackgroundColor = css.inputBackgroundColor;
                    }
                    gd.setColor(inputBackgroundColor);
                    // The light grey border is drawn around whichever background colour was
                    // chosen.
                    gd.setStroke(StringUtils.getDPfromPX(1), Color.LTGRAY);
                    mEditText.setBackground(gd);


                    mEditText.setHint(placeholder);

                    int inputFontColor = 0;
                    if (css != null) {
                        inputFontColor = css.inputFontColor;
                    }
                    mEditText.setTextColor(inputFontColor);

                    String inputFontStyle = null;
                    if (css != null) {
                        inputFontStyle = css.inputFontStyle;
                    }
                    if (css != null) {
                        FontUtils.requestDownload(inputFontStyle, mEditText, getActivity(), getHandlerThreadHandler());
                    }
                    // sendEmail finds this row by this tag and reads its label and input.
                    element.setTag("TEXT");

                } else if (typeStr.equals("textbox")) {
                    // Built like a text row, but with the multi-line layout, whose input id is
                    // fieldMessage.
                    element = mLayoutInflater.inflate(R.layout.layout_textarea, mScrollView, false);
                    if (css!=null)
                    {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)element.getLayoutParams();
                        params.setMargins(0, css.spaceBetweenFormElements,0,0);
                        element.setLayoutParams(params);
                        element.requestLayout();
                    }
                    String placeholder = "";
                    if (object.has("placeholder")) {
                        placeholder = object.getString("placeholder");
                    }

                    String label = object.getString("label");
                    TextView mLabel_text = element.findViewById(R.id.label_text);
                    EditText mEditText = element.findViewById(R.id.fieldMessage);

                    if (isRequired) {
                        mLabel_text.setText(label + "*");
                    } else {
                        mLabel_text.setText(label);
                    }

                    int labelFontColor = 0;
                    if (css != null) {
                        labelFontColor = css.labelFontColor;
                    }
                    mLabel_text.setTextColor(labelFontColor);
                    float labelFontSize = 16;
                    if (css != null) {
                        labelFontSize = css.labelFontSize;
                    }
                    mLabel_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelFontSize);


                    String labelFontStyle = null;
                    if (css != null) {
                        labelFontStyle = css.labelFontStyle;
                    }
                    if (css != null) {
                        FontUtils.requestDownload(labelFontStyle, mLabel_text, getActivity(), getHandlerThreadHandler());
                    }

                    mEditText.setHint(placeholder);
                    int inputFontColor = 0;
                    if (css != null) {
                        inputFontColor = css.inputFontColor;
                    }
                    mEditText.setTextColor(inputFontColor);

                    String inputFontStyle = null;
                    if (css != null) {
                        inputFontStyle = css.inputFontStyle;
                    }
                    if (css != null) {
                        FontUtils.requestDownload(inputFontStyle, mEditText, getActivity(), getHandlerThreadHandler());
                    }

                    GradientDrawable gd = new GradientDrawable();
                    gd.setShape(GradientDrawable.RECTANGLE);

                    int inputBackgroundColor = Color.RED;
                    if (css != null) {
                        inputBackgroundColor = css.inputBackgroundColor;
                    }
                    gd.setColor(inputBackgroundColor);
                    gd.setStroke(StringUtils.getDPfromPX(1), Color.LTGRAY);
                    mEditText.setBackground(gd);
                    // Marks the row so that sendEmail reads it from fieldMessage and writes no
                    // line break after the colon.
                    element.setTag("TEXT_AREA");


                } else if (typeStr.equals("button")) {
                    element = mLayoutInflater.inflate(R.layout.layout_btnsend, mScrollView, false);
                    if (css!=null)
                    {
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)element.getLayoutParams();
                        params.setMargins(0, css.spaceBetweenFormElements,0,0);
                        element.setLayoutParams(params);
                    }
                    // Each button row overwrites this field, and every one of those buttons sends
                    // the whole form.
                    mBtnSend = element.findViewById(R.id.btn_send);
                    String label = object.getString("label");
                    mBtnSend.setText(label);
                    int buttonFontColor = 0;
                    if (css != null) {
                        buttonFontColor = css.buttonFontColor;
                    }
                    mBtnSend.setTextColor(buttonFontColor);

                    float buttonFontSize = 16;
                    if (css != null) {
                        buttonFontSize = css.buttonFontSize;
                    }
                    mBtnSend.setTextSize(TypedValue.COMPLEX_UNIT_SP, buttonFontSize);

                    String buttonFontStyle = null;
                    if (css != null) {
                        buttonFontStyle = css.buttonFontStyle;
                    }
                    if (css != null) {
                        FontUtils.requestDownload(buttonFontStyle, mBtnSend, getActivity(), getHandlerThreadHandler());
                    }

                    int buttonColor;
                    if (css != null) {
                        buttonColor = css.buttonColor;
                    } else {
                        // Fixed fallback colour used when no style data exists.
                        buttonColor = ColorUtils.getARGBColorFromRGBA("#0275d8");
                    }

                    // Replaced straight away by the rounded drawable below, which carries the same
                    // colour.
                    mBtnSend.setBackgroundColor(buttonColor);
                    GradientDrawable drawable = new GradientDrawable();
                    drawable.setColor(buttonColor);
                    // Converts 8 dp to pixels; at density 2.0 the radius is 16 px.
                    float radius = 8 * (float) AppCore.getInstance().getDeviceDensity(); //conversion dp to pixel
                    drawable.setCornerRadius(radius);
                    drawable.setDither(true);
                    mBtnSend.setBackground(drawable);
                    mBtnSend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sendEmail();
                        }
                    });
                }
                // A type other than header, text, textbox or button builds no row.
                if (element != null) {
                    // Rows are added in JSON order, which is the order sendEmail reads them in.
                    mContainerView.addView(element);
                }
            }


            // Read only after all rows are built; if the key is missing, the throw skips the clear
            // below and the list keeps its earlier entries.
            JSONArray emails = contactFormJSON.getJSONArray("recipients_string_json");

            // A recreated view builds the form again, so the recipients read before are dropped first.
            validEmailList.clear();
            for (int i = 0; i < emails.length(); i++) {
                JSONObject emailObj = emails.getJSONObject(i);
                String email = emailObj.getString("email");
                // Addresses are added as given, duplicates included.
                validEmailList.add(email);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Creates one background thread named "fonts" on first use; all font downloads of every
     * contact fragment in the process share it.
     */
    private Handler getHandlerThreadHandler() {
        if (mHandler == null) {
            HandlerThread handlerThread = new HandlerThread("fonts");
            // The thread must be started before getLooper, which waits until the thread's looper
            // is ready.
            handlerThread.start();
            mHandler = new Handler(handlerThread.getLooper());
        }
        return mHandler;
    }

    /**
     * Implemented by the host to receive interactions from this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called from onButtonPressed with the uri passed to it.
         */
        void onFragmentInteraction(Uri uri);
    }
}
