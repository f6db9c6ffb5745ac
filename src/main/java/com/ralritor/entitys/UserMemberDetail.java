/*
 * A member's profile together with two spending totals, the amount spent and the number of
 * purchases.
 */
package com.ralritor.entitys;

import com.ralritor.DiandiApplication;
import com.ralritor.base.BaseEntity;

public class UserMemberDetail extends BaseEntity {
    public int id;
    public String name;
    /** 姓名拼音简写 */
    public String namepinyin;
    public String mobile;
    public String birthday;
    public String remark;
    public int type;
    /** 状态 */
    public int state;
    public int gender;
    public String createtime;
    public float spending;
    public int spendTimes;

    /**
     * Builds a placeholder member named for walk-in customers, using id -1, and fills its totals
     * by querying the application's data helper, which must already be available.
     */
    public static UserMemberDetail createARetail() {
        UserMemberDetail retail = new UserMemberDetail();
        retail.id = -1;
        retail.name = "散户";

        // Index 0 gives the amount spent and index 1 the purchase count, truncated to int, so 3.0
        // becomes 3.
        float[] datas = DiandiApplication.getDataHelper().getSaleDataHelper().getMemberSaleData(retail.id);
        retail.spending = datas[0];
        retail.spendTimes = (int) datas[1];

        return retail;
    }
}
