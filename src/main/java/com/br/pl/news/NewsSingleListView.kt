/*
 * Declares an empty class with no members, constructor or behaviour.
 */
package com.br.pl.news

class NewsSingleListView
