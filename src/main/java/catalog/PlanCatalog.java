package catalog;

import android.content.Context;

import app.businfo.BusInfo;

import com.galsario.remote.pad.v2.R;

import java.util.ArrayList;

/**
 * What each plan of the plans screen offers, one entry per line of the plan's page. The business
 * plans show the link to the business app.
 */
public final class PlanCatalog {
    public enum PlanType {
        PERSONAL,
        BUSINESS_SOLO,
        BUSINESS_PRO
    }

    private PlanCatalog() {
    }

    public static ArrayList<BusInfo> getPlans(Context context, PlanType type) {
        ArrayList<BusInfo> plans = new ArrayList<>();
        switch (type) {
            case PERSONAL:
                plans.add(entry(context, R.string.plan_personal_remote_title, R.string.plan_personal_remote_text, false));
                plans.add(entry(context, R.string.plan_personal_gamepad_title, R.string.plan_personal_gamepad_text, false));
                break;
            case BUSINESS_SOLO:
                plans.add(entry(context, R.string.plan_business_solo_title, R.string.plan_business_solo_text, true));
                break;
            case BUSINESS_PRO:
                plans.add(entry(context, R.string.plan_business_pro_title, R.string.plan_business_pro_text, true));
                break;
        }
        return plans;
    }

    private static BusInfo entry(Context context, int title, int text, boolean showBusLink) {
        return new BusInfo(R.drawable.checkbox_button, context.getString(title), context.getString(text), showBusLink);
    }
}
