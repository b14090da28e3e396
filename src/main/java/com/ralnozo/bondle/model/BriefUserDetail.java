/*
 * Holds a short user record built from a positional list and tests search terms against it. match
 * checks whether the first name, last name or email starts with the term; matchOrContains checks
 * whether the term appears anywhere in them. Both ignore case.
 */
package com.ralnozo.bondle.model;

import java.util.List;

public class BriefUserDetail {
    public String id;
    public String firstName;
    public String lastName;
    public String email;

    /**
     * data must hold at least four entries: id, first name, last name and email, in that order. A
     * null name becomes an empty string so that the search methods and toString can call String
     * methods on it. id and email are stored as given.
     */
    public BriefUserDetail(List<String> data){
        this.id = data.get(0);
        if (data.get(1) != null) {
            this.firstName = data.get(1);
        } else {
            this.firstName = "";
        }

        if (data.get(2) != null) {
            this.lastName = data.get(2);
        } else {
            this.lastName = "";
        }
        this.email = data.get(3);
    }

    /**
     * Checks the first name, then the last name, then the email, and stops at the first hit. For
     * example, "jo" matches the first name "John". A null or empty term always returns false.
     */
    public boolean match(String searchTerm) {
        boolean isMatch = false;
        if(searchTerm != null && !searchTerm.isEmpty()){
            searchTerm = searchTerm.toLowerCase();
            String lowercaseFirstName = firstName.toLowerCase();
            if(lowercaseFirstName.startsWith(searchTerm) || lowercaseFirstName.equalsIgnoreCase(searchTerm)){
                isMatch = true;
            }else if(lastName.toLowerCase().startsWith(searchTerm) || lastName.toLowerCase().equalsIgnoreCase(searchTerm)){
                isMatch = true;
            } else if (email.toLowerCase().startsWith(searchTerm) || email.toLowerCase().equalsIgnoreCase(searchTerm) ){
                isMatch = true;
            }
        }
        return isMatch;
    }

    /**
     * Uses the same order and the same empty-term rule as match, but the term may appear anywhere.
     * So "hn" matches "John" here but not in match.
     */
    public boolean matchOrContains(String searchTerm) {
        boolean isMatch = false;
        if(searchTerm != null && !searchTerm.isEmpty()){
            searchTerm = searchTerm.toLowerCase();
            String lowercaseFirstName = firstName.toLowerCase();
            if(lowercaseFirstName.contains(searchTerm) || lowercaseFirstName.equalsIgnoreCase(searchTerm)){
                isMatch = true;
            }else if(lastName.toLowerCase().contains(searchTerm) || lastName.toLowerCase().equalsIgnoreCase(searchTerm)){
                isMatch = true;
            }else if (email.toLowerCase().contains(searchTerm) || email.toLowerCase().equalsIgnoreCase(searchTerm)  ){
                isMatch = true;
            }
        }
        return isMatch;
    }

    @Override
    public String toString() {
        // With an empty first name the text begins with a space, which trim removes: "" and
        // "Smith" give "Smith (email)". An empty last name leaves a double space, which replace
        // collapses to one.
        return (this.firstName + " " + this.lastName + " (" + this.email + ")").trim().replace("  "," ");
    }
}
