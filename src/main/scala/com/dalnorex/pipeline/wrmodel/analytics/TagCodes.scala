/*
 * Maps HTML tag names to fixed integer codes and back. Values gathers the constants, ToString
 * turns a code into its tag name, and Parse accepts either a tag name or the code written as
 * decimal text.
 */
package com.dalnorex.pipeline.wrmodel.analytics

object TagCodes{
	final val a = 1
	final val b = 2
	final val p = 16
	final val td = 52
	final val ol = 111
	final val ul = 117
	final val h1 = 136
	final val h2 = 136
	final val span = 147
	final val tr = 148
	final val table = 276
	final val img = 873
	final val tbody = 1812
	final val center = 1827
	final val form = 2406
	final val div = 2884
	final val textarea = 3124
	final val body = 610
	final val input = 2153
	final val li = 76
	final val small = 115
	final val button = 2722
	final val select = 1587
	
	/**
	 * Built from the constants in declaration order, not numeric order; for example body (610)
	 * comes after textarea (3124).
	 */
	final val Values: Array[Int] = Array(
		a,
		b,
		p,
		td,
		ol,
		ul,
		h1,
		h2,
		span,
		tr,
		table,
		img,
		tbody,
		center,
		form,
		div,
		textarea,
		body,
		input,
		li,
		small,
		button,
		select)

	/**
	 * A null boxed code yields the empty string without unboxing; any other value goes to the Int
	 * overload.
	 */
	def ToString(n: Integer): String = if (n == null) "" else ToString(n.intValue())
	
	def ToString(n: Int): String = {
		// Backticks make each case compare against the constant's value instead of binding a new
		// variable; a code not listed throws scala.MatchError.
		n match {
		case `a` => "a"
		case `b` => "b"
		case `p` => "p"
		case `td` => "td"
		case `ol` => "ol"
		case `ul` => "ul"
		case `h1` => "h1"
		case `h2` => "h2"
		case `span` => "span"
		case `tr` => "tr"
		case `table` => "table"
		case `img` => "img"
		case `tbody` => "tbody"
		case `center` => "center"
		case `form` => "form"
		case `div` => "div"
		case `textarea` => "textarea"
		case `body` => "body"
		case `input` => "input"
		case `li` => "li"
		case `small` => "small"
		case `button` => "button"
		case `select` => "select"
	  }
	}
	
	def Parse(str: String): Int = {
		// Cases are tried in order and match exact text, so "td" and "52" both return 52, while
		// "TD" or " 52" throws scala.MatchError.
		str match {
		case "a" | "1" => a
		case "b" | "2" => b
		case "p" | "16" => p
		case "td" | "52" => td
		case "ol" | "111" => ol
		case "ul" | "117" => ul
		case "h1" | "136" => h1
		case "h2" | "136" => h2
		case "span" | "147" => span
		case "tr" | "148" => tr
		case "table" | "276" => table
		case "img" | "873" => img
		case "tbody" | "1812" => tbody
		case "center" | "1827" => center
		case "form" | "2406" => form
		case "div" | "2884" => div
		case "textarea" | "3124" => textarea
		case "body" | "610" => body
		case "input" | "2153" => input
		case "li" | "76" => li
		case "small" | "115" => small
		case "button" | "2722" => button
		case "select" | "1587" => select
		}
	}
}
