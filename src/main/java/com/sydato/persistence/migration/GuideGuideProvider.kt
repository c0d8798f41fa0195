package com.sydato.persistence.migration

import com.sydato.persistence.guideset.guide.Guide

/**
 * Hands the guide a My Schedule item belongs to to the code that stores it.
 */
class GuideGuideProvider(val guide: Guide)
