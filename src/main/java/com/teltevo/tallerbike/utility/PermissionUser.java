/*
 * Answers whether the permissions cached in GlobalContext include a slug, comparing trimmed
 * strings exactly; a null permission list yields false.
 */
package com.teltevo.tallerbike.utility;

import com.teltevo.tallerbike.application.GlobalContext;
import com.teltevo.tallerbike.model.company.Permission;

public class PermissionUser {

    public PermissionUser(){

    }

    /**
     * True when any cached permission matches any of the given slugs. break only leaves the inner
     * loop, so the outer scan continues without changing the result. On ClassCastException the
     * match found so far is returned, and with no slugs given the result is false.
     */
    public static boolean isPermission(String... slugs){
        boolean isPe = false;
        try{

            if(GlobalContext.getInstance().getPermissions() != null) {
                for (Permission p : GlobalContext.getInstance().getPermissions()) {
                    for (String slug : slugs) {
                        if (p.getSlug().trim().equals(slug.trim())) {
                            isPe = true;
                            break;
                        }
                    }
                }
                return isPe;
            }else{
                return false;
            }

        }catch (ClassCastException e){
            return isPe;
        }
    }

    /**
     * Single-slug form: stops at the first match, and a ClassCastException falls through to false.
     */
    public static boolean isPermission(String slug){

        try{

            if(GlobalContext.getInstance().getPermissions() != null) {
                boolean isPe = false;
                for (Permission p : GlobalContext.getInstance().getPermissions()) {
                    if (p.getSlug().trim().equals(slug.trim())) {
                        isPe = true;
                        break;
                    }
                }
                return isPe;
            }else{
                return false;
            }

        }catch (ClassCastException e){
            e.getMessage();
        }
        return false;
    }

}
