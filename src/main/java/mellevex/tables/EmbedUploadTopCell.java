/*
 * Renders an HTML embed element that loads a Java applet uploader into a table cell. The
 * constructor stores an optional redirect parameter. printContent writes each attribute straight
 * to the session output, building the archive, upload, redirect and server URLs from the session's
 * httpx_host and passing the session's _sid.
 */
package mellevex.tables;

import mellevex.exception.IMException;
import mellevex.imsession.IMSession;
import mellevex.util.Helper;

import java.io.IOException;

public class EmbedUploadTopCell extends TopCell
{
    /**
     * Defaults to the empty string so that a null constructor argument adds nothing to the
     * redirect URL.
     */
    String m_redirectPar = "";
    
    public EmbedUploadTopCell(TableProperties properties, String redirectPar) {
        super(properties, null);
        if (redirectPar != null) {
            m_redirectPar = redirectPar; 
        }
    }

	public void printContent(IMSession session)
		 throws IOException, IMException
    {
        session.out.print( "<embed" ) ;
        session.out.print( " type = " + "\"application/x-java-applet\"" ) ; 
        session.out.print( " CODE = " + "\"ep.clients.FileUploader\"" ) ;
        session.out.print( " ARCHIVE = " + "\"" + session.httpx_host + "/applets/epapplets.jar\"" ) ;
        session.out.print( " WIDTH = " + "\"140\"" ) ;
        session.out.print( " HEIGHT = " + "\"30\"" ) ;
        session.out.print( " uploadurl =" + "\"" + session.httpx_host +"/cases/uploadFile.jsp" + "\"" );
        // The HTML-encoded redirect parameter is appended directly after cMode=Client with no
        // separator, so a caller adding a further query parameter must supply its own leading
        // ampersand.
        session.out.print( " redirecturl =" + "\"" + session.httpx_host +"/archive/dicomdir.jsp?cMode=Client" + Helper.htmlEncode(m_redirectPar) + "\"" );
        session.out.print( " uploadurlfiles =" + "\"" + session.httpx_host + "/cases/uploadAndCreateDicomdir.jsp" + "\"" );
        session.out.print( " debug = " + "\"false\"" ) ;
        session.out.print( " server = " + "\"" + session.httpx_host + "\"" ) ;
        session.out.print( " sessionid = " + "\"" + session._sid +"\"" );
        session.out.print( " ></embed>" ) ;
    }
}
