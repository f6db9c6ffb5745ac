/*
 * A node in a record tree: title, subtitle, id, an untyped order tag and an optional list of child
 * nodes.
 */
package com.ralritor.entitys;

import com.ralritor.base.BaseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 消费记录实体类
 */
public class MemberRecordEntity extends BaseEntity {

    public String title;

    public String subTitle;

    /**
     * Stays null until initChildren runs, so call that before adding children.
     */
    public List<MemberRecordEntity> children;

    public int id;

    public Object orderTag;

    public static MemberRecordEntity create(String title, String subTitle) {
        MemberRecordEntity node = new MemberRecordEntity();
        node.title = title;
        node.subTitle = subTitle;
        return node;
    }

    /**
     * Replaces any existing list, so calling it again drops earlier children.
     */
    public void initChildren() {
        children = new ArrayList<MemberRecordEntity>();
    }
}
