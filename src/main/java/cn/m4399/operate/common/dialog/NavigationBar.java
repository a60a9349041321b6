package cn.m4399.operate.common.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.common.Res;

/** The bar over an SDK page: back, title and, where given, tool buttons. */
public class NavigationBar {

    /** A tool button of the bar: the id of its view in the tools layout, and its click. */
    public static class Tool {
        final int id;
        final View.OnClickListener listener;

        public Tool(int id, View.OnClickListener listener) {
            this.id = id;
            this.listener = listener;
        }
    }

    private final View bar;

    public NavigationBar(View bar) {
        this.bar = bar;
    }

    public NavigationBar setOnBack(View.OnClickListener listener) {
        bar.findViewById(Res.id("m4399_navigation_back")).setOnClickListener(listener);
        return this;
    }

    public NavigationBar setTitle(String title) {
        ((TextView) bar.findViewById(Res.id("m4399_navigation_title"))).setText(title);
        return this;
    }

    /** Puts the tools layout at the bar's end and binds each tool's click. */
    public NavigationBar tools(int layout, Tool... tools) {
        ViewGroup holder = bar.findViewById(Res.id("m4399_navigation_tools"));
        View toolsView = LayoutInflater.from(bar.getContext()).inflate(layout, holder, true);
        for (Tool tool : tools) {
            toolsView.findViewById(tool.id).setOnClickListener(tool.listener);
        }
        return this;
    }

    /** The compact style: a lower bar. */
    public void applyCompactStyle() {
        ViewGroup.LayoutParams params = bar.getLayoutParams();
        params.height = Res.resources().getDimensionPixelSize(Res.dimen("m4399_navigation_compact_height"));
        bar.setLayoutParams(params);
    }
}
