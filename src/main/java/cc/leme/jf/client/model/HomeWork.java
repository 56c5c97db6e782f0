package cc.leme.jf.client.model;

/**
 * A homework entry kept in the application's list; no caller reads a member of it yet.
 */
public class HomeWork {
}
