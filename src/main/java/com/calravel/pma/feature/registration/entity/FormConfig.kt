package com.calravel.pma.feature.registration.entity

/** Registration form to display. */
class FormConfig
