package com.ixderia.sgsdk.adsdk.zplayads;

public final class R
{
  private R()
  {
  }
}
