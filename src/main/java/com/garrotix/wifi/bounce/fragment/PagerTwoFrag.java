package com.garrotix.wifi.bounce.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrotix.wifi.bounce.activity.R;

/**
 * Second help page: the help text, Chinese for index 0 and English for 1.
 */
public class PagerTwoFrag extends Fragment {
    private int languageIndex = 0;
    private TextView tvHelp = null;

    public static PagerTwoFrag getInstance(int languageIndex) {
        PagerTwoFrag frag = new PagerTwoFrag();
        frag.languageIndex = languageIndex;
        return frag;
    }

    public void setLanguageIndex(int languageIndex) {
        this.languageIndex = languageIndex;
        showText();
    }

    public void changeLanguage(boolean isEng) {
        setLanguageIndex(isEng ? 1 : 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pager_two, container, false);
        tvHelp = (TextView) view.findViewById(R.id.tvHelpPager);
        showText();
        return view;
    }

    private void showText() {
        if (tvHelp != null)
            tvHelp.setText(languageIndex == 1 ? R.string.help_text_en : R.string.help_text_cn);
    }
}
