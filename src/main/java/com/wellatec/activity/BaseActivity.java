package com.wellatec.activity;

/** Screens with the text header: the header, push messages and refresh lists of TextHeaderActivity. */
public abstract class BaseActivity extends TextHeaderActivity {
}
