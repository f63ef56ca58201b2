package com.moloco.sdk.adapters;

public final class R {
  private R() {}
}
