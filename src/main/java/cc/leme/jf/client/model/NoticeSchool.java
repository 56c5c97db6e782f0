package cc.leme.jf.client.model;

/**
 * A school notice kept in the application's list; no caller reads a member of it yet.
 */
public class NoticeSchool {
}
