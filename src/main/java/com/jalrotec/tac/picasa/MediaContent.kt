package com.jalrotec.tac.picasa

/**
 * One photo of an album: the address of its image.
 */
class MediaContent(val strUrl: String)
