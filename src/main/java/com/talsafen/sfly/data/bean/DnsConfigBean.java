/*
 * Describes one DNS line keyed by a country id and maps that id to a display name from the
 * road_arr string array and to a flag drawable. Eight ids are recognised, HK, US, CN, JP, DE, IN,
 * KR and TW, matched case-sensitively. The instance lookups run only while enName is empty. The
 * static getLineIcon works from any id string and needs no instance.
 */
package com.talsafen.sfly.data.bean;

import android.text.TextUtils;

import com.talsafen.sfly.R;
import com.talsafen.sfly.SFlyApplication;

public class DnsConfigBean {

    public String id;

    private String name;

    private String enName = "";

    public String dns;

    public String domains;

    public String dnsNCN;

    public String dnsCN;

    public String portNCN;

    public String portCN;

    /**
     * Reads road_arr through the application context on each call with a fixed index per id: "JP"
     * gives road_arr[4] and "TW" gives road_arr[13], so the array needs at least 14 entries. A
     * null id, an unknown id or a non-empty enName all yield the literal text "null".
     */
    public String getName() {
        String[] stringArray = SFlyApplication.getInstance().getAppContext()
                .getResources().getStringArray(R.array.road_arr);
        if (TextUtils.isEmpty(enName)) {
            if (id == null) {
                return "null";
            }
            if ("HK".equals(id)) {
                return stringArray[3];
            } else if ("US".equals(id)) {
                return stringArray[1];
            } else if ("CN".equals(id)) {
                return stringArray[0];
            } else if ("JP".equals(id)) {
                return stringArray[4];
            } else if ("DE".equals(id)) {
                return stringArray[5];
            } else if ("IN".equals(id)) {
                return stringArray[11];
            } else if ("KR".equals(id)) {
                return stringArray[12];
            } else if ("TW".equals(id)) {
                return stringArray[13];
            }
        }
        return "null";
    }

    /**
     * Case-sensitive: "cn" is not treated as CN.
     */
    public boolean isCn() {
        if (id == null)
            return false;
        else
            return id.equals("CN");
    }

    /**
     * Uses the same id table as getName, but a null id, an unknown id or a non-empty enName falls
     * back to the China icon instead of a sentinel.
     */
    public int getLineIcon() {
        if (TextUtils.isEmpty(enName)) {
            if (id == null) {
            } else if ("HK".equals(id)) {
                return R.drawable.linkselect_ic_hongkong;
            } else if ("US".equals(id)) {
                return R.drawable.linkselect_ic_american;
            } else if ("CN".equals(id)) {
                return R.drawable.linkselect_ic_china;
            } else if ("JP".equals(id)) {
                return R.drawable.linkselect_ic_japan;
            } else if ("DE".equals(id)) {
                return R.drawable.linkselect_ic_german;
            } else if ("IN".equals(id)) {
                return R.drawable.linkselect_ic_india;
            } else if ("KR".equals(id)) {
                return R.drawable.linkselect_ic_hanguo;
            } else if ("TW".equals(id)) {
                return R.drawable.linkselect_ic_taiwan;
            }
        }
        return R.drawable.linkselect_ic_china;
    }

    /**
     * Unlike the instance method, a null, empty or unknown id maps to the auto icon, and enName
     * plays no part.
     */
    public static int getLineIcon(String id) {
        if (TextUtils.isEmpty(id)) {
        } else if ("HK".equals(id)) {
            return R.drawable.linkselect_ic_hongkong;
        } else if ("US".equals(id)) {
            return R.drawable.linkselect_ic_american;
        } else if ("CN".equals(id)) {
            return R.drawable.linkselect_ic_china;
        } else if ("JP".equals(id)) {
            return R.drawable.linkselect_ic_japan;
        } else if ("DE".equals(id)) {
            return R.drawable.linkselect_ic_german;
        } else if ("IN".equals(id)) {
            return R.drawable.linkselect_ic_india;
        } else if ("KR".equals(id)) {
            return R.drawable.linkselect_ic_hanguo;
        } else if ("TW".equals(id)) {
            return R.drawable.linkselect_ic_taiwan;
        }
        return R.drawable.linkselect_ic_auto;
    }
}
