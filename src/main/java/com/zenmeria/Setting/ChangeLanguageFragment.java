/*
 * Settings screen that lets the user pick between two Chinese locales from a single-choice list.
 * It marks the language already stored in PrefsHandler as checked. A tap stores the new code,
 * switches the app locale and rebuilds the two document URLs in GsonConstant. It then reports the
 * choice to the server through updateUserProfile.do. The server call reads the language back from
 * preferences, so it must run after the preference is written, as it does in the click handler.
 */
package com.zenmeria.Setting;

import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.IDT_Wristband.LocaleManagement;
import com.zenmeria.Network.WalkingApiRequest;
import com.zenmeria.Network.WalkingApiResponeHandler;
import com.zenmeria.model.UpdateResponse;
import com.google.gson.Gson;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.ralbero.flux.store.ProductFavorStore;
import com.pelraro.libcore.Logger;
import com.pelraro.libcore.Utilities;

public class ChangeLanguageFragment extends BaseFragment {
    private ListView _listView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.setting_fragment_lang, container, false);
        fragmentView.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().getFragmentManager().popBackStack();
            }
        });
        _listView = (ListView) fragmentView.findViewById(R.id.settingLV);
        // The array order fixes the mapping used below: index 0 is zh_CN and index 1 is zh_HK.
        String[] items = {getResources().getString(R.string.setting_lang_cn), getResources().getString(R.string.setting_lang_hk)};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_checked, items);
        _listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        _listView.setAdapter(adapter);
        // Any stored language that isSimpChinese rejects, including one that is neither Chinese
        // variant, falls to the zh_HK row.
        if (LocaleManagement.isSimpChinese(PrefsHandler.instance().getAppLanguage())) {
            _listView.setItemChecked(0, true);
        } else {
            _listView.setItemChecked(1, true);
        }

        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                _listView.setSelection(position);
                // Positions other than 0 and 1 cannot occur with the two-item adapter, so no
                // default branch is needed.
                switch (position) {
                    case 0:
                        PrefsHandler.instance().setAppLanguage("zh_CN");
                        LocaleManagement.changeLocale("zh_CN", getActivity());
                        break;
                    case 1:
                        PrefsHandler.instance().setAppLanguage("zh_HK");
                        LocaleManagement.changeLocale("zh_HK", getActivity());
                        break;
                }
                // Both URLs are rebuilt only after setAppLanguage and changeLocale, so the lookups
                // and suffixes are read after the new choice is stored; pages such as the About
                // screen build their address from DocDOMAIN when they open.
                GsonConstant.QI_TUTORIAL_URL = ProductFavorStore.instance().lookUp(ProductFavorStore.BuildProperty.QiTutorialUrl) + ProductFavorStore.instance().getWebsiteSuffix();
                GsonConstant.DocDOMAIN = ProductFavorStore.instance().lookUp(ProductFavorStore.BuildProperty.DomainUrl) + ProductFavorStore.instance().getLanguageSuffix();
                reloadList();
                changeLanguageToServer();
            }
        });
        return fragmentView;
    }

    /**
     * Sends the stored language to updateUserProfile.do. When no network is available, the server
     * is not told and nothing is retried, although the local change has already been applied.
     */
    private void changeLanguageToServer() {
        if (Utilities.instance().isNetworkAvailable()) {
            WalkingApiRequest up = new WalkingApiRequest(GsonConstant.DOMAIN + "updateUserProfile.do");
            up.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {
                @Override
                public void onResponse(String response) {
                    Logger.log(response);
                    // The confirmation toast appears only when the body parses with errorCode 0
                    // and result 1 and the fragment is still attached; every other outcome,
                    // including onErrorResponse, is silent.
                    if (response != null) {
                        Gson gson = new Gson();
                        UpdateResponse j = gson.fromJson(response, UpdateResponse.class);
                        if (j.getErrorCode() == 0) {
                            if (j.getResult() == 1) {
                                if (getActivity() != null) {
                                    Toast.makeText(getActivity(), R.string.updated, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                    }
                }

                @Override
                public void onErrorResponse(Exception error) {
                }
            });
            // The stored preference is read rather than the tapped row, so the value is the code
            // written just before this call, for example zh_HK after tapping position 1.
            up.addParam("lang", PrefsHandler.instance().getAppLanguage());
            up.execute(getActivity());
        }
    }
}
