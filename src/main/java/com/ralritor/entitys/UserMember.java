package com.ralritor.entitys;

import com.ralritor.base.BaseEntity;

/**
 * 会员entity
 *
 */
public class UserMember extends BaseEntity {
    //用户id
    public int id;
    //用户姓名
    public String name;
    //用户性别
    public int gender;
    //手机号
    public String mobile;
    //生日
    public String birthday;
    //姓名拼音简写
    public String namepinyin;
    //用户类型
    public int type;
    //备注
    public String remark;
    //状态
    public int state;
    //创建时间
    public String createtime;
}
