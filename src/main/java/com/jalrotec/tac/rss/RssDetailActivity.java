/*
 * Full-screen article view. onCreate reads the title, description, publication date and URL from
 * the launching intent's extras. setupUI finds the views and wires the back button to finish the
 * activity. updatePage then shows the three texts and loads the URL into the WebView with its
 * default settings.
 */
package com.jalrotec.tac.rss;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalrotec.tac.R;

public class RssDetailActivity extends AppCompatActivity {
    private String title;
    private String description;
    private String pubDate;
    private String url;
    private TextView titleView;
    private TextView descriptionView;
    private TextView pubDateView;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rss_detail);

        // A missing extra comes back as null, and its text view then shows nothing.
        title = getIntent().getStringExtra("ARTICLE_TITLE");
        description = getIntent().getStringExtra("ARTICLE_DESCRIPTION");
        pubDate = getIntent().getStringExtra("ARTICLE_PUTDATE");
        url = getIntent().getStringExtra("ARTICLE_URL");

        // setupUI must run first, since updatePage writes into the views it finds.
        setupUI();
        updatePage();
    }

    private void setupUI() {
        titleView = findViewById(R.id.title);
        descriptionView = findViewById(R.id.description);
        pubDateView = findViewById(R.id.pubDate);
        webView = findViewById(R.id.webview);

        ImageButton backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void updatePage() {
        titleView.setText(title);
        descriptionView.setText(description);
        pubDateView.setText(pubDate);

        webView.loadUrl(url);

    }
}
