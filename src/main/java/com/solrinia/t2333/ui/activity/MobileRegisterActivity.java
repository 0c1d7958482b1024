package com.solrinia.t2333.ui.activity;

/**
 * Declares no members and extends only Object.
 */
public class MobileRegisterActivity {
}
