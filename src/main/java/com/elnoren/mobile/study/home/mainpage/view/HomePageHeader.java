/*
 * Builds the home list header from a layout, wires its fixed buttons to one HeaderListener and
 * fills a modules row. refreshConfig reads HomePageConfigManager's stored copy and passes its
 * modules to setWeiServer, which rebuilds the row from scratch. The listener can be set or
 * replaced at any time, because each click looks it up when it happens.
 */
package com.elnoren.mobile.study.home.mainpage.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.study.home.config.HomePageConfigManager;
import com.elnoren.mobile.study.home.config.bean.MicroConfig;

import java.util.List;

/** The home list's header: search box, course and micro-app buttons and the configured modules. */
public class HomePageHeader extends LinearLayout {
    public interface HeaderListener {
        void onSearchClick();

        void onCourseClick();

        void onMicroAppClick();

        void onResourceClick(MicroConfig.WeiServer module);
    }

    private HeaderListener listener;
    public final View search;
    public final LinearLayout modules;

    public HomePageHeader(Context context) {
        super(context);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOrientation(VERTICAL);
        // Attaches the inflated layout to this view, so the findViewById calls below can find its
        // children.
        LayoutInflater.from(context).inflate(R.layout.home_page_header, this, true);
        search = findViewById(R.id.tv_home_search);
        modules = findViewById(R.id.ll_home_modules);
        // With a null listener the click does nothing.
        search.setOnClickListener(v -> {
            if (listener != null) listener.onSearchClick();
        });
        findViewById(R.id.tv_home_course).setOnClickListener(v -> {
            if (listener != null) listener.onCourseClick();
        });
        findViewById(R.id.tv_home_micro_app).setOnClickListener(v -> {
            if (listener != null) listener.onMicroAppClick();
        });
    }

    public void setOnHomeHeaderClickListener(HeaderListener listener) {
        this.listener = listener;
    }

    public void setSearchVisible(boolean visible) {
        search.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Shows the configured modules, one button each. */
    public void setWeiServer(List<MicroConfig.WeiServer> servers) {
        // Clearing first makes repeated calls replace the buttons instead of adding to them; a
        // null list leaves the row empty.
        modules.removeAllViews();
        if (servers == null) return;
        for (MicroConfig.WeiServer server : servers) {
            // Inflated against modules without attaching, so the button gets that row's layout
            // params and is added only once, by addView below.
            TextView button = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.home_page_module, modules, false);
            button.setText(server.getTitle());
            button.setOnClickListener(v -> {
                // Each lambda captures its own server, so a click reports the module of the button
                // that was pressed.
                if (listener != null) listener.onResourceClick(server);
            });
            modules.addView(button);
        }
    }

    /** Shows the configuration loaded last. */
    public void refreshConfig() {
        MicroConfig config = HomePageConfigManager.getInstance().getConfig();
        // With no stored configuration the row is cleared.
        setWeiServer(config == null ? null : config.getWeiSever());
    }
}
