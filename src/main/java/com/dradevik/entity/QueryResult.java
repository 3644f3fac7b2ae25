package com.dradevik.entity;

/**
 * Result type of JsonParserManager's getQueryResult methods.
 */
public class QueryResult<T> {
}
