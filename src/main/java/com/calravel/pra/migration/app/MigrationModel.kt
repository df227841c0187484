package com.calravel.pra.migration.app

import com.calravel.pra.migration.Migration

/** This version keeps its data where the previous one did: nothing to move. */
class MigrationModel : Migration.Model
