/*
 * Classifies where a visit came from, reading the location and referrer from the container's
 * ContentSourceMetadata and storing a TrafficSourceMetadata back into it. Campaign and content
 * come only from UTM query parameters on the location, and UTM source, medium and term, when
 * present, override anything derived. Otherwise a usable referrer host is matched against the
 * provider's search engines to yield paid or organic search plus a keyword, or else internal or
 * referral traffic. With no usable referrer the source is Direct, or Unknown when a medium was
 * supplied.
 */
package com.dalnorex.pipeline.processor.logic.calculation.traffic

import java.net.URI

import com.dalnorex.pipeline.processor.logic.calculation.{Calculator, ContentSourceMetadata, MetadataContainer}
import org.apache.commons.lang3.StringUtils
import org.apache.http.NameValuePair

import scala.collection.JavaConverters._
import scala.util.{Success, Try}

class TrafficSourceCalculator(searchEngineProvider: SearchEnginesProvider) extends Calculator {

  import TrafficSourceCalculator._

  override val calculatedType: Class[_] = classOf[TrafficSourceMetadata]
  final private val CAMPAIGN_QUERY_STRING_PARAMETER_NAME = "UTM_Campaign"
  final private val CONTENT_QUERY_STRING_PARAMETER_NAME = "UTM_Content"
  final private val GOOGLE_PAID_SEARCH_IDENTIFIER_ACLK = "/ACLK"
  final private val HOST_DELIMITER_CHAR = '.'
  final private val HTTP_PREFIX = "http://"
  final private val HTTPS_PREFIX = "https://"
  final private val MEDIUM_INTERNAL = "Internal"
  final private val MEDIUM_ORGANIC = "Organic search"
  final private val MEDIUM_PAID = "Paid search"
  final private val MEDIUM_QUERY_STRING_PARAMETER_NAME = "UTM_Medium"
  final private val MEDIUM_REFERRAL = "Referral"
  final private val SOURCE_DIRECT_TRAFFIC = "Direct"
  final private val SOURCE_QUERY_STRING_PARAMETER_NAME = "UTM_Source"
  final private val SOURCE_UNKNOWN = "Unknown"
  final private val TERM_QUERY_STRING_PARAMETER_NAME = "UTM_Term"
  final private val WWW_PREFIX = "www"

  /**
   * Reads ContentSourceMetadata from the container, so that entry must already be present, then
   * adds the computed TrafficSourceMetadata to the same container.
   */
  override def calculate(metadataContainer: MetadataContainer): Unit = {
    val contentSource = metadataContainer[ContentSourceMetadata]
    val result = calculate(contentSource.location, contentSource.referrer)
    metadataContainer.put(result)
  }

  def calculate(contentSourceLocation: String, referrer: String): TrafficSourceMetadata = {
    // A malformed location reads as an empty one, with no query parameters and no host.
    val sourceLocationUri = Try(URI.create(contentSourceLocation)).getOrElse(URI.create(""))
    val queryStringParams = getQueryParams(sourceLocationUri)
    // Map lookups are exact, so only these capitalised names match, and a lowercase utm_source is
    // ignored.
    val source = queryStringParams.get(SOURCE_QUERY_STRING_PARAMETER_NAME)
    val content = queryStringParams.get(CONTENT_QUERY_STRING_PARAMETER_NAME)
    val campaign = queryStringParams.get(CAMPAIGN_QUERY_STRING_PARAMETER_NAME)
    val term = queryStringParams.get(TERM_QUERY_STRING_PARAMETER_NAME)
    val medium = queryStringParams.get(MEDIUM_QUERY_STRING_PARAMETER_NAME)
    val referrerReference = addHttpPrefixIfNeeded(referrer)
    // A malformed referrer makes URI.create throw, and Try sends it to the direct branch. An empty
    // referrer parses fine, so the nonEmpty guard is also needed, and one without a host, such as
    // a host name with an underscore, goes there too.
    val (med: String, src: String, trm: String) = Try(URI.create(referrerReference)) match {
      // Referrer present: source defaults to the referrer host with a leading www part stripped; medium and term come from getMediumAndTerm.
      case Success(referrerUri) if referrerReference.nonEmpty && referrerUri.getHost != null => {
        val host = referrerUri.getHost
        val defaultSource = if (StringUtils.startsWithIgnoreCase(host, WWW_PREFIX)) host.substring(host.indexOf(HOST_DELIMITER_CHAR) + 1) else host
        val src = source.getOrElse(defaultSource)
        val (med, trm) = getMediumAndTerm(sourceLocationUri, term, medium, referrerUri)
        (med, src, trm)
      }

      // No usable referrer: source is direct unless a medium was given.
      case _ => {
        val src = source.getOrElse(if (medium.isEmpty) SOURCE_DIRECT_TRAFFIC else SOURCE_UNKNOWN)
        (medium.getOrElse(""), src, term.getOrElse(""))
      }

    }

    TrafficSourceMetadata(campaign.getOrElse(""), content.getOrElse(""), med, src, trm)
  }

  def getMediumAndTerm(contentSourceLocation: URI, term: Option[String], medium: Option[String], referrerUri: URI): (String, String) = {
    val host = referrerUri.getHost
    val searchEngine = getSearchEngine(host)
    searchEngine match {
      case Some(engine) => { //Identified search engine in referrer
        val med = medium.getOrElse {
          // The Google paid check is case-insensitive, so a referrer path such as "/aclk?sa=l"
          // yields Paid search, while "/search" yields Organic search.
          if (engine.searchEngineType == SearchEngineTypes.Google && StringUtils.startsWithIgnoreCase(referrerUri.getPath, GOOGLE_PAID_SEARCH_IDENTIFIER_ACLK))
            MEDIUM_PAID
          else
            MEDIUM_ORGANIC
        }
        // Uses the keyword parameter named by the engine, for example "q" on a referrer
        // "google.com/search?q=shoes" gives "shoes"; if the parameter is absent the term is empty.
        val trm = term.getOrElse(getQueryParams(referrerUri).getOrElse(engine.keywordQueryStringParameter, ""))
        (med, trm)
      }
      case None => {
        val med = medium.getOrElse {
          // When the location had no host, getHost is null, the comparison is false and the medium
          // becomes Referral.
          if (host.equalsIgnoreCase(contentSourceLocation.getHost))
            MEDIUM_INTERNAL
          else
            MEDIUM_REFERRAL
        }
        (med, term.getOrElse(""))
      }
    }
  }

  def getQueryParams(uri: URI): Map[String, String] = {
    import org.apache.http.client.utils.URLEncodedUtils
    // With no query string the map is empty; when a name repeats, toMap keeps its last value.
    URLEncodedUtils.parse(uri, "UTF-8").asScala.map((k: NameValuePair) => k.getName -> k.getValue).toMap
  }

  def addHttpPrefixIfNeeded(referrer: String): String = {
    if (!referrer.isEmpty && !StringUtils.startsWithIgnoreCase(referrer, HTTP_PREFIX) && !StringUtils.startsWithIgnoreCase(referrer, HTTPS_PREFIX))
      HTTP_PREFIX + referrer
    else referrer

  }

  def getSearchEngine(host: String): Option[SearchEngineMetadata] = {
    val hostNameParts = host.split(HOST_DELIMITER_CHAR).reverse
    // An engine named "google" with maxDnsNameParentDomains 3 matches that host, because the first
    // three labels include google, but with 2 it would not; the first matching engine in provider
    // order wins.
    searchEngineProvider.getSearchEngines.find(searchEngine => hostNameParts.take(searchEngine.maxDnsNameParentDomains).exists {
      _.equalsIgnoreCase(searchEngine.name)
    })
  }
}

object TrafficSourceCalculator {

  case class TrafficSourceMetadata(campaign: String, content: String, medium: String, source: String, term: String)

  /**
   * Of these values, only Google is checked in the code above, to tell paid search from organic.
   */
  object SearchEngineTypes extends scala.Enumeration {
    type SearchEngineTypes = Value
    val Unknown: SearchEngineTypes = Value(-1)
    val Other: SearchEngineTypes = Value(0)
    val Google: SearchEngineTypes = Value(1)
    val Yahoo: SearchEngineTypes = Value(2)
    val Bing: SearchEngineTypes = Value(3)
    val Ask: SearchEngineTypes = Value(4)
    val Baidu: SearchEngineTypes = Value(5)
    val AOL: SearchEngineTypes = Value(6)
    val Yandex: SearchEngineTypes = Value(7)

  }

  /**
   * maxDnsNameParentDomains sets how many rightmost host labels are compared with name, and
   * keywordQueryStringParameter names the referrer query parameter that holds the search term.
   */
  case class SearchEngineMetadata(keywordQueryStringParameter: String, maxDnsNameParentDomains: Int, name: String, searchEngineType: SearchEngineTypes.SearchEngineTypes)

}
