/*
 * A process-wide mutable list of strings, shared through one static field.
 */
package com.zalteno.socialhub.b;

import java.util.ArrayList;

public class SelectedApps {

    public static ArrayList<String> apps = new ArrayList<>();

}
