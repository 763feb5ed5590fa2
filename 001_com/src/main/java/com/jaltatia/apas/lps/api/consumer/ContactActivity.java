package com.jaltatia.apas.lps.api.consumer;

/**
 * A convenience class to represent the contact and activity pair associated with a specific Jaltatia
 * Enterprise IM <b>tuple</b> element in a <b>presence</b> document.
 */
public class ContactActivity {

    /**
     * Both fields hold the values exactly as passed. The parser passes null for contact when the
     * tuple has no PIDF contact child, and null for activity when there is no activities element
     * or it has no child.
     */
    private final String contact;
    private final String activity;

    /**
     * Construct the contact and activity pair associated with an Jaltatia Enterprise IM <b>tuple</b>
     * element.
     *
     * @param contact which is the contents of the <b>contact value</b>.
     *
     * @param activity which is the <b>activity value</b> of the rich presence <b>activities</b>
     * element
     */
    public ContactActivity(String contact, String activity) {
        // Neither argument is checked, so null is stored as is.
        this.contact = contact;
        this.activity = activity;
    }

    /**
     * Get the contact associated with this particular Jaltatia Enterprise Chat tuple element.
     *
     * @return contact which is the contents of the <b>contact value</b>.
     */
    public String getContact() {
        return contact;
    }

    /**
     * Get the activity associated with this particular Jaltatia Enterprise Chat tuple element.
     *
     * @return activity which is the <b>activity value</b> of the rich presence <b>activities</b>
     * element
     */
    public String getActivity() {
        return activity;
    }

}
