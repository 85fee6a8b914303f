/*
 * Wraps HttpURLConnection for three request kinds. open sets 10-second connect and read timeouts,
 * and post adds the POST method, output and a content type. readResult accepts only HTTP 200 and
 * returns the whole body decoded as UTF-8. getFile issues a GET, submitPostData sends a
 * URL-encoded form, and uploadFile streams one file as a multipart part named "file".
 */
package com.bradavio.rccms.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 网络请求：GET 获取数据、POST 提交表单、上传文件，返回服务器的结果字符串
 * 
 */
public class WeiPin_DownloadFile
{
	private static final String	BOUNDARY	= "----BradaVioFormBoundary";
	
	/**
	 * GET 请求
	 */
	public String getFile( String urlStr ) throws IOException
	{
		return readResult( open( urlStr ) );
	}
	
	/**
	 * POST 提交表单
	 */
	public String submitPostData( Map<String, String> params, String encode, String urlStr ) throws IOException
	{
		StringBuilder body = new StringBuilder();
		for ( Map.Entry<String, String> entry : params.entrySet() )
		{
			if ( body.length() > 0 )
			{
				body.append( "&" );
			}
			// Only values are encoded, not keys; for example, name "a b" becomes "name=a+b". Order
			// follows the map's iteration, so a HashMap gives no fixed parameter order.
			body.append( entry.getKey() ).append( "=" ).append( URLEncoder.encode( entry.getValue(), encode ) );
		}
		HttpURLConnection conn = post( urlStr, "application/x-www-form-urlencoded; charset=" + encode );
		OutputStream out = conn.getOutputStream();
		out.write( body.toString().getBytes( encode ) );
		out.close();
		return readResult( conn );
	}
	
	/**
	 * 上传文件（multipart/form-data）
	 */
	public static String uploadFile( File file, String urlStr ) throws IOException
	{
		HttpURLConnection conn = post( urlStr, "multipart/form-data; boundary=" + BOUNDARY );
		OutputStream out = conn.getOutputStream();
		// The part header always declares image/jpeg, whatever the file holds.
		out.write( ( "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file.getName()
				+ "\"\r\nContent-Type: image/jpeg\r\n\r\n" ).getBytes( "utf-8" ) );
		InputStream in = new FileInputStream( file );
		byte[] buffer = new byte[4096];
		int len;
		while ( ( len = in.read( buffer ) ) != -1 )
		{
			out.write( buffer, 0, len );
		}
		in.close();
		// The closing boundary ends with "--", which terminates the multipart body.
		out.write( ( "\r\n--" + BOUNDARY + "--\r\n" ).getBytes( "utf-8" ) );
		out.close();
		return readResult( conn );
	}
	
	private static HttpURLConnection open( String urlStr ) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection)new URL( urlStr ).openConnection();
		conn.setConnectTimeout( 10000 );
		conn.setReadTimeout( 10000 );
		return conn;
	}
	
	private static HttpURLConnection post( String urlStr, String contentType ) throws IOException
	{
		HttpURLConnection conn = open( urlStr );
		conn.setDoOutput( true );
		conn.setRequestMethod( "POST" );
		conn.setRequestProperty( "Content-Type", contentType );
		return conn;
	}
	
	private static String readResult( HttpURLConnection conn ) throws IOException
	{
		// Any non-200 status throws, so callers handle HTTP failures in their catch blocks.
		if ( conn.getResponseCode() != HttpURLConnection.HTTP_OK )
		{
			throw new IOException( "HTTP " + conn.getResponseCode() );
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ( ( len = in.read( buffer ) ) != -1 )
		{
			bytes.write( buffer, 0, len );
		}
		in.close();
		conn.disconnect();
		// The body is always decoded as UTF-8, whatever encoding was used to send.
		return bytes.toString( "utf-8" );
	}
}
