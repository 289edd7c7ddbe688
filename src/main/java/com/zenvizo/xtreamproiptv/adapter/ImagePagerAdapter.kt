package com.zenvizo.xtreamproiptv.adapter

import com.zenvizo.xtreamproiptv.activities.MovieDetailActivity
import com.zenvizo.xtreamproiptv.adapters.BackdropPagerAdapter

/** The movie screen's image pages; a tap moves to the next image. */
class ImagePagerAdapter(activity: MovieDetailActivity, urls: ArrayList<String>, icon: String?) :
    BackdropPagerAdapter(activity, urls, icon, activity::goToNextImage)
