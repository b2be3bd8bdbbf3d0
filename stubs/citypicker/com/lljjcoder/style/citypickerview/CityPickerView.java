// Stand-in for the citypicker library (crazyandcoder, com.lljjcoder; not served by any registry),
// written from the app's calls. showCityPicker() shows a list dialog of provinces; picking one shows
// that province's cities, and picking a city shows its districts (the wheel type in CityConfig
// stops after the province or the city). The last pick closes the dialog and calls the listener's
// onSelected; "取消", the back key or a tap outside calls onCancel. The regions are read once from
// the app asset citypicker/regions.json (src/main/assets/citypicker/regions.json), a small JSON file:
// {"provinces": [{"name": ..., "cities": [{"name": ..., "districts": [name, ...]}]}]}.
package com.lljjcoder.style.citypickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CityPickerView {

    /** The region data, an asset of the app. */
    private static final String REGION_ASSET = "citypicker/regions.json";

    private Context context;
    private CityConfig config = new CityConfig.Builder().build();
    private OnCityItemClickListener listener;
    private List<Region> provinces;

    public CityPickerView() {
    }

    /** Keeps the context the dialogs are shown in (an activity). */
    public void init(Context context) {
        this.context = context;
    }

    public void setConfig(CityConfig config) {
        this.config = config != null ? config : new CityConfig.Builder().build();
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void showCityPicker() {
        if (context == null) {
            throw new IllegalStateException("CityPickerView.init(Context) must be called before showCityPicker()");
        }
        if (provinces == null) {
            provinces = loadRegions(context);
        }
        showList("选择省份", provinces, new Picked() {
            @Override
            public void picked(Region province) {
                ProvinceBean provinceBean = new ProvinceBean(province.name);
                if (config.getWheelType() == CityConfig.WheelType.PRO || province.children.isEmpty()) {
                    selected(provinceBean, null, null);
                } else {
                    showCities(provinceBean, province);
                }
            }
        });
    }

    private void showCities(final ProvinceBean provinceBean, Region province) {
        showList(provinceBean.getName() + " · 选择城市", province.children, new Picked() {
            @Override
            public void picked(Region city) {
                CityBean cityBean = new CityBean(city.name);
                if (config.getWheelType() == CityConfig.WheelType.PRO_CITY || city.children.isEmpty()) {
                    selected(provinceBean, cityBean, null);
                } else {
                    showDistricts(provinceBean, cityBean, city);
                }
            }
        });
    }

    private void showDistricts(final ProvinceBean provinceBean, final CityBean cityBean, Region city) {
        showList(provinceBean.getName() + " " + cityBean.getName() + " · 选择区县", city.children, new Picked() {
            @Override
            public void picked(Region district) {
                selected(provinceBean, cityBean, new DistrictBean(district.name));
            }
        });
    }

    /** One step: a dialog listing the names; a tap on one closes it and goes on with that region. */
    private void showList(String title, final List<Region> regions, final Picked picked) {
        String[] names = new String[regions.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = regions.get(i).name;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        picked.picked(regions.get(which));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelled();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelled();
                    }
                })
                .show();
    }

    private void selected(ProvinceBean province, CityBean city, DistrictBean district) {
        if (listener != null) {
            listener.onSelected(province, city, district);
        }
    }

    private void cancelled() {
        if (listener != null) {
            listener.onCancel();
        }
    }

    private static List<Region> loadRegions(Context context) {
        try (InputStream in = context.getAssets().open(REGION_ASSET)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            JSONArray provinces = new JSONObject(bytes.toString("UTF-8")).getJSONArray("provinces");
            List<Region> result = new ArrayList<>();
            for (int p = 0; p < provinces.length(); p++) {
                JSONObject province = provinces.getJSONObject(p);
                List<Region> cities = new ArrayList<>();
                JSONArray cityArray = province.optJSONArray("cities");
                for (int c = 0; cityArray != null && c < cityArray.length(); c++) {
                    JSONObject city = cityArray.getJSONObject(c);
                    List<Region> districts = new ArrayList<>();
                    JSONArray districtArray = city.optJSONArray("districts");
                    for (int d = 0; districtArray != null && d < districtArray.length(); d++) {
                        districts.add(new Region(districtArray.getString(d), Collections.<Region>emptyList()));
                    }
                    cities.add(new Region(city.getString("name"), districts));
                }
                result.add(new Region(province.getString("name"), cities));
            }
            return result;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("citypicker: cannot read the asset " + REGION_ASSET, e);
        }
    }

    /** A province, city or district with the regions under it. */
    private static final class Region {
        final String name;
        final List<Region> children;

        Region(String name, List<Region> children) {
            this.name = name;
            this.children = children;
        }
    }

    private interface Picked {
        void picked(Region region);
    }
}
