/*
 * Shows a courier web page in a WebView, chosen by the "TYPE" extra. Type 1 opens the online
 * booking page, and type 2 opens the tracking page for the order passed as "DATA". onCreate reads
 * both extras before initViews and loadPage run, since both branch on type.
 */
package com.talviren.ixnetix.me.activitys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.talviren.ixnetix.me.R;
import com.talviren.ixnetix.rpc.model.OrderDto;
import com.ixnetix.lib.basic.BaseActivity;
import com.ixnetix.widget.common.TitleBar;

public class KuaidiniaoActivity extends BaseActivity {
    private WebView webView;
    private TitleBar titleBar;
    private int type;
    private OrderDto order;
    private String orderUrl = "http://www.kdniao.com/JSInvoke/MOnlineOrder.aspx?serviceType=E";
    private String queryUrl = "http://www.kdniao.com/JSInvoke/MSearchResult.aspx?";
    private String expCodeParam = "expCode=";
    private String expNoParam = "&expNo=";
    /**
     * JavaScript is turned on, and a plain WebViewClient keeps any links the page follows inside
     * this WebView. A type other than 1 or 2 loads nothing.
     */
    private void loadPage() {
        webView.getSettings().setJavaScriptEnabled(true);
        WebViewClient mMyWebViewClient = new WebViewClient();
        webView.setWebViewClient(mMyWebViewClient);
        if (type == 1) {
            webView.loadUrl(orderUrl);
        } else if (type == 2) {
            if (order != null) {
                // The tracking URL is the query base followed by expCode=<company
                // number>&expNo=<logistic code>. The order must carry its pay details.
                String url = queryUrl
                        + expCodeParam
                        + order.getOrderPayDto().getLogisticCompanyNo()
                        + expNoParam
                        + order.getOrderPayDto().getLogisticCode();
                webView.loadUrl(url);
            }
        }
    }

    private void initViews() {
        webView = (WebView) this.findViewById(R.id.activity_kuaidibird_webview);
        titleBar = (TitleBar) this.findViewById(R.id.activity_kuaidibird_titlebar);
        if (type == 1) {
            titleBar.setTitleText("预约寄件");
        } else if (type == 2) {
            titleBar.setTitleText("快递查询");
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kuaidiniao);
        // -1 is the value when the extra is missing, and it matches neither branch, so the title
        // and page stay blank.
        type = this.getIntent().getIntExtra("TYPE", -1);
        order = (OrderDto) this.getIntent().getSerializableExtra("DATA");
        initViews();
        loadPage();
    }
}
