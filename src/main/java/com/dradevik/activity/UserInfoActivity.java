package com.dradevik.activity;

import android.os.Bundle;

import com.dradevik.R;

public class UserInfoActivity extends BaseActivity
{
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setView(R.layout.user_info,1);
    setTitle("个人中心");
  }
}
