// Stand-in for the citypicker library (crazyandcoder, com.lljjcoder; not served by any registry),
// written from the app's calls: what CityPickerView tells once its dialog closes. onSelected gets
// the picked province, city and district (city and district are null when the wheel type leaves
// them out); onCancel is called when the user backs out instead.
package com.lljjcoder.Interface;

import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;

public abstract class OnCityItemClickListener {

    public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
    }

    public void onCancel() {
    }
}
