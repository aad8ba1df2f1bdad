/*
 * A plain holder with public fields. The constructor sets every field except group_name, which
 * stays null until assigned, and nothing checks the values.
 */
package com.common.entity;

/**
 * A member taking part in an answer sheet: whose paper is on which page, with the member's type
 * (6 a student), name, avatar and group name (null outside groups).
 */
public class AnswerEntry {
    public int uid;
    public int page;
    public int identity;
    public String name;
    public String avatar;
    public String group_name;

    public AnswerEntry(int uid, int page, int identity, String name, String avatar) {
        this.uid = uid;
        this.page = page;
        this.identity = identity;
        this.name = name;
        this.avatar = avatar;
    }
}
