/*
 * Shows the personal-centre screen: the user_info layout under a header titled 个人中心.
 */
package com.dradevik.activity;

import android.os.Bundle;

import com.dradevik.R;

public class UserInfoActivity extends BaseActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setView(R.layout.user_info,LAYOUT_TYPE_HEADER);
    setTitle("个人中心");
  }
}
