<%@ page contentType="text/html; charset=UTF-8" import="mellevex.imsession.IMSession, mellevex.util.*" %><%
    final IMSession is = new IMSession(session.getId());
    is.bind(request, out);
    is.setRegID(request.getParameter("user"));
    final UserPreferences up = new UserPreferences(is.regID);
    up.load();
    SaveNotification notification = null;
    if ("POST".equals(request.getMethod())) {
        up.processForm(is, new String[] {"language", "default_page", "qv_thumbnail_size", "burn_media_type", "burn_compression", "burn_add_viewer"});
        up.save();
        notification = new SaveNotification("PREFERENCES_SAVED");
    }
%><html><head><title><%= LocalizedMessage.getSimpleMessage("tabPreferences") %></title><% UserPreferences.guiPrintJSInclude(is); %></head>
<body><form name="prefs" method="post" action="userinfo.jsp?user=<%= Helper.URLEncode(is.regID) %>"><table width="100%"><%
    UserPreferences.guiPrintPageHeaderRow(is, LocalizedMessage.getSimpleMessage("tabPreferences"), "prefs", notification);
    UserPreferences.guiPrintSectionHeaderRow(is, "General");
    UserPreferences.guiPrintSettingRow(is, "Language", UserPreferences.SELECT_LANGUAGE, up.getPreference("language"));
    UserPreferences.guiPrintSettingRow(is, "Default page", UserPreferences.SELECT_DEFAULT_PAGE, up.getPreference("default_page"));
    UserPreferences.guiPrintSettingRow(is, "Thumbnail size", UserPreferences.SELECT_QV_THUMBNAIL, up.getPreference("qv_thumbnail_size"));
    UserPreferences.guiPrintSettingRow(is, "Media type", UserPreferences.SELECT_MEDIA_TYPE, up.getPreference("burn_media_type"));
    UserPreferences.guiPrintSettingRow(is, "Compression", UserPreferences.SELECT_MEDIA_COMPRESSION, up.getPreference("burn_compression"));
%><tr><td>Add viewer</td><td><input type="checkbox" name="<%= UserPreferences.getFormName("burn_add_viewer") %>" value="true"<%= "true".equals(up.getPreference("burn_add_viewer")) ? " checked" : "" %>></td></tr><%
    UserPreferences.guiPrintPageFooterRow(is, "prefs");
%></table></form></body></html>
