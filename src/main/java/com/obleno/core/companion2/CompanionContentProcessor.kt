package com.obleno.core.companion2

/**
 * Prepares companion content for the web view: pages get a viewport and no margins, so that the
 * creative fills the view; a static resource becomes a page showing it.
 */
internal object CompanionContentProcessor {
    private const val HEAD = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">" +
            "<style>html,body{margin:0;padding:0;overflow:hidden;}</style>"

    fun handleContent(data: String): String {
        val headIndex = data.indexOf("<head>", ignoreCase = true)
        return if (headIndex >= 0) {
            data.substring(0, headIndex + 6) + HEAD + data.substring(headIndex + 6)
        } else {
            "<html><head>$HEAD</head><body>$data</body></html>"
        }
    }

    fun preProcessStaticResource(url: String): String =
        "<html><head>$HEAD</head><body><img src=\"$url\" style=\"width:100%;height:100%;object-fit:contain;\"></body></html>"
}
