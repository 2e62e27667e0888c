/*
 * Picking an entry hands back its account and password; deleting hands back the account and its
 * row.
 */
package garmevik.jedigames.platform;

/**
 * Clicks in the saved-accounts dropdown.
 */
public interface DropdownListCallback {
    void chooseCallback(String account, String pwd);

    void deleteCallback(String account, int position);
}
