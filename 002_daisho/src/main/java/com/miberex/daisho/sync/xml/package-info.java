/**
 * Places every bound class in this namespace and namespace-qualifies their child elements.
 */
@XmlSchema(namespace = "http://www.sync-vendor.example/app/sync/xml", elementFormDefault = XmlNsForm.QUALIFIED)
package com.miberex.daisho.sync.xml;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
