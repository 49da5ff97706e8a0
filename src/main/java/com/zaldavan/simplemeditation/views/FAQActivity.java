package com.zaldavan.simplemeditation.views;

/**
 * A drawer screen; its title comes from the manifest.
 */
public class FAQActivity extends CommonActivity {
}
