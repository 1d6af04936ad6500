package androidx.databinding;

import android.view.View;

import com.ma.australia.travelguide.android.R;

import app.binding.LoginBinding2;

/**
 * What the data-binding compiler would generate for this app: hands each binding layout's
 * binding to DataBindingUtil.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        if (layoutId == R.layout.login_activity) {
            return new LoginBinding2(component, view);
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/login_activity_0".equals(tag)) {
            return R.layout.login_activity;
        }
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
