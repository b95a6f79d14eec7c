package com.welredor.android.internal.errorreporting

/** Query definitions that open with their version: {"version": "<version>", ... */
internal val SCRIPT_HEADER_REGEX = Regex("""(?s)\s*\{\s*"version"\s*:\s*"([^"]*)".*""")
