package com.norrilor.serendipity;

public final class R {

  private R() {
  }
}
