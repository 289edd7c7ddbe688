package com.zenvizo.xtreamproiptv.utils.pager.transformer

/** The movie screen's pager uses the same depth effect as the series screen. */
class ImagePageTransformer : DepthPageTransformer()
