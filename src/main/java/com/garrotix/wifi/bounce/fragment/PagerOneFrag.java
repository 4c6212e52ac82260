package com.garrotix.wifi.bounce.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrotix.wifi.bounce.activity.R;

/**
 * First help page: the help picture and the Chinese and English buttons. The chosen language
 * shows at full strength and is reported through ILanguageSel.
 */
public class PagerOneFrag extends Fragment implements View.OnClickListener {

    public interface ILanguageSel {
        void setClickEng(boolean isEng);
    }

    private ILanguageSel languageSel = null;
    private int languageIndex = 0;
    private View btnChinese = null;
    private View btnEnglish = null;

    public static PagerOneFrag getInstance(int languageIndex) {
        PagerOneFrag frag = new PagerOneFrag();
        frag.languageIndex = languageIndex;
        return frag;
    }

    public void setLanguageSel(ILanguageSel languageSel) {
        this.languageSel = languageSel;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pager_one, container, false);
        btnChinese = view.findViewById(R.id.btnChinesePager);
        btnEnglish = view.findViewById(R.id.btnEnglishPager);
        btnChinese.setOnClickListener(this);
        btnEnglish.setOnClickListener(this);
        showChoice();
        return view;
    }

    private void showChoice() {
        btnChinese.setAlpha(languageIndex == 1 ? 0.5f : 1f);
        btnEnglish.setAlpha(languageIndex == 1 ? 1f : 0.5f);
    }

    @Override
    public void onClick(View v) {
        boolean isEng = v.getId() == R.id.btnEnglishPager;
        languageIndex = isEng ? 1 : 0;
        showChoice();
        if (languageSel != null)
            languageSel.setClickEng(isEng);
    }
}
