/*
 * Upgrades profile XML documents by running an XSLT stylesheet loaded from a class resource chosen
 * by platform and target version. The constructor compiles that stylesheet once and installs a
 * resolver that serves a matching data file for any document lookup the stylesheet makes. Display
 * width and height can be passed as stylesheet parameters before each transform. Parameters stay
 * on the single Transformer across calls until clearParameters, and a JAXP Transformer is not
 * thread-safe, so one instance should serve one thread at a time.
 */
package com.galsario.remote.xpad.profile.upgrade;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.Locale;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;

public class ProfileUpgradeTransformer
{
    public static final String DISPLAY_HEIGHT_KEY      = "display_height";
    public static final String DISPLAY_WIDTH_KEY       = "display_width";
    public static final String PLATFORM_ANDROID        = "Android";
    public static final String TARGET_VERSION          = "3";

    private static final String ACCESS_EXTERNAL_DTD        = "http://javax.xml.XMLConstants/property/accessExternalDTD";
    private static final String ACCESS_EXTERNAL_STYLESHEET = "http://javax.xml.XMLConstants/property/accessExternalStylesheet";

    private final Transformer transformer;

    public ProfileUpgradeTransformer()
    {
        // The defaults resolve to the resources ProfileUpgradeTemplate_Android_To_3.xsl and
        // ProfileUpgradeData_Android_To_3.xml, looked up beside this class.
        this(PLATFORM_ANDROID, TARGET_VERSION);
    }

    public ProfileUpgradeTransformer(String platform, String version)
    {
        // The name is formatted with Locale.US so it does not depend on the device locale; a
        // relative resource name is looked up in this class's package.
        final InputStream xslTemplate =
            ProfileUpgradeTransformer.class.getResourceAsStream(String.format(Locale.US, "ProfileUpgradeTemplate_%s_To_%s.xsl", platform, version));
        final TransformerFactory factory = TransformerFactory.newInstance();
        try
        {
            // Both access properties are set on the factory before the stylesheet is compiled, so
            // they apply to the transformer it produces.
            factory.setAttribute(ACCESS_EXTERNAL_DTD, "");
            factory.setAttribute(ACCESS_EXTERNAL_STYLESHEET, "");
            transformer = factory.newTransformer(new SAXSource(new InputSource(xslTemplate)));
        }
        catch (TransformerConfigurationException e)
        {
            // should not happen
            throw new AssertionError(e);
        }
        finally
        {
            // Runs in finally, so the resource stream is released whether compilation succeeded or
            // threw; a null stream from a missing resource is skipped.
            if (xslTemplate != null)
            {
                try
                {
                    xslTemplate.close();
                }
                catch (IOException e)
                {
                    // nothing more can be done here
                }
            }
        }

        final String dataFileName = String.format(Locale.US, "ProfileUpgradeData_%s_To_%s.xml", platform, version);
        transformer.setURIResolver(new URIResolver()
        {
            // Ignores href and base, so every document lookup from the stylesheet gets a fresh
            // stream on the same data file.
            @Override
            public Source resolve(String href, String base) throws TransformerException
            {
                final InputStream dataFileStream = ProfileUpgradeTransformer.class.getResourceAsStream(dataFileName);
                return new SAXSource(new InputSource(dataFileStream));
            }
        });
    }

    public void clearParameters()
    {
        transformer.clearParameters();
    }

    public void setDisplayHeight(int height)
    {
        // Passed as a decimal string, e.g. 1080 becomes "1080", which the stylesheet receives as
        // its display_height parameter.
        transformer.setParameter(DISPLAY_HEIGHT_KEY, Integer.toString(height));
    }

    public void setDisplayWidth(int width)
    {
        transformer.setParameter(DISPLAY_WIDTH_KEY, Integer.toString(width));
    }

    public void transformStream(InputStream inputStream, OutputStream outputStream)
            throws TransformerException
    {
        transformer.transform(new StreamSource(inputStream), new StreamResult(outputStream));
    }

    public void transformReader(Reader reader, Writer writer)
        throws TransformerException
    {
        transformer.transform(new StreamSource(reader), new StreamResult(writer));
    }
}
