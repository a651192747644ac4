package com.pritevo.anycam.api.bean;

import com.lidroid.xutils.db.annotation.Id;

/** Base of the entities kept in the xUtils database: the row id. */
public class EntryBase {
    @Id(column = "id")
    protected int id;
}
