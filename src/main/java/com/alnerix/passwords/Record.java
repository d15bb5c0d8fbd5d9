/*
 * A mutable bean with no checks: setters store values as given, and any field may be null or
 * empty. The tests read saved entries back as a list of these from DatabaseHelper.getList and
 * compare their titles and other fields.
 */
package com.alnerix.passwords;

/**
 * One saved account, as a row of the my_record table.
 */
public class Record {
    /**
     * The id stays 0 until setId is called; nothing in this class ties it to a stored row.
     */
    private int id;
    private String title, account, password, username, website, description;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
