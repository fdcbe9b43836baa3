package com.beldefen;

import android.content.Context;

import com.cydalin.CydaLin;

import java.util.ArrayList;

/**
 * 电子秤传输协议SDK<br>
 * 包名：com.beldefen<br>
 * 类名：beldefen
 */
public class beldefen {
	
	private CydaLin printer = null;
	
	public beldefen()
	{
		printer = new CydaLin(); 
	}
	
	/**
	 * 取该SDK版本号
	 * 
	 * @return 返回该SDK版本号
	 */
	public static String SDK_Version()
	{
		return "";
	}
    
	/**
	 * 打开蓝牙
	 * 
	 * @param address 传入所连接蓝牙的设备地址
	 * @param context 传入Activity上下文
	 * 
	 * @return	返回连接结果
	 */
	public int EB_Connect(String address, Context context)
	{
		return(printer.Prn_Connect(address, context)); 
	}
	
	/**
	 * 关闭蓝牙连接
	 * 
	 * @return 返回关闭结果
	 */
	public int EB_Disconnect()
	{
		return(printer.Prn_Disconnect());
	}
	
	/**
	 * 读蓝牙设备返回的数据
	 * 
	 * @param recvDataBuff 保存读取到的数据
	 * @param recvLen 传入要读的数据长度
	 * @param outTime 传入读数据超时时间
	 * 
	 * @return 返回读取结果
	 */
	public int EB_ReadData(byte[] recvDataBuff, int recvLen, int outTime)
	{
		return(printer.Prn_ReadData(recvDataBuff, recvLen, outTime));
	}
	
	/**
	 * 发送蓝牙设备数据
	 * 
	 * @param cmdBuff 传入要发送的数据
	 * @param sengLen 传入要发送数据的长度
	 * 
	 * @return 返回发送结果
	 */
	public int EB_SendData(byte[] cmdBuff, int sengLen)
	{
		return(printer.Prn_SendData(cmdBuff, sengLen));
	}
	
	/**
	 * 发送字符串给蓝牙设备
	 * 
	 * @param data 传入要发送的字符串
	 * 
	 * @return 返回发送结果
	 */
	public int EB_SendString(String data)
	{
		return(printer.Prn_PrintString(data));
	}
	
	/**
	 * 设置返回的实时数据速率
	 * 
	 * @param rate 传入设置的速率值
	 * 
	 * @return 返回发送结果
	 */
	public int EB_SetBackDataRate(int rate)
	{
		byte[] getRealTimeData = new byte[]{(byte)0xAB,0,0,0,0,
				(byte)0x80,1,(byte) rate,0,0,0,0,0};
		
		//和检验
		byte checkNum = 0;
		for (int i = 0; i < (getRealTimeData.length - 1); i++) {
			checkNum += getRealTimeData[i];
		}
		getRealTimeData[getRealTimeData.length-1] = checkNum;
		
		return(printer.Prn_SendData(getRealTimeData));
	}
	
	/**
	 * 传入要设置的波特率
	 * 
	 * @param baudrate 传入要设置的波特率
	 * 
	 * @return 返回发送结果
	 */
	public int EB_SetBaudrate(int baudrate)
	{
		String strcmd = String.format("", baudrate);
		
		return(printer.Prn_PrintString(strcmd));
	}
	
	/**
	 * 设置公司名称信息
	 * 
	 * @param corpInfo 传入公司名称信息
	 * 
	 * @return 返回发送结果
	 */
	public int EB_SetCorp(String corpInfo)
	{
		String strcmd = "";
		strcmd = String.format("", corpInfo);
		
		
		return(printer.Prn_PrintString(strcmd));
	}
	
	/**
	 * 设置皮重称重模式
	 * 
	 * @param mode 传入模式 0：皮重称重状态   其他：不是皮重称重状态
	 * 
	 * @return 返回发送结果
	 */
	public int EB_SetNetWeight(int mode)
	{
		byte[] code;
		
		if(mode == 0)
		{
		   byte[] tmp = {(byte)0x54};
		   code = tmp;
		}
		else
		{
		   byte[] tmp = {};
		   code = tmp;
		}
		
		return(printer.Prn_SendData(code));
	}
	
	/**
	 * 设置流水清零命令
	 * 
	 * @param mode 传入模式 0：进入流水清零命令状态   其他：不是流水清零命令状态
	 * 
	 * @return 返回发送结果
	 */
	public int EB_SetZero(int mode)
	{
		byte[] code;
		
		if(mode == 0)
		{
		   byte[] tmp = {(byte)0x5A};
		   code = tmp;
		}
		else
		{
		   byte[] tmp = {};
		   code = tmp;
		}
		
		return(printer.Prn_SendData(code));
	}
	
	/**
	 * 将称重的商品信息上传至蓝牙
	 * 
	 * @param printMode 设置上传命令 0，上传名称  其他，上传名称和价格
	 * @param arrayCmdName 传入商品名数组
	 * @param arrayPrice 传入商品价格
	 * 
	 * @return 返回发送结果，0为成功
	 */
	public int EB_UploadCommodity(int printMode, ArrayList arrayCmdName, ArrayList arrayPrice)
	{
		String sinfo = "";
		int ret = 0;
		int cmdsize = arrayCmdName.size();
		
		ret = printer.Prn_PrintString(sinfo);
		if(ret == 0)
		{
			for( int i = 0; i < cmdsize; i++)
			{
				if(printMode == 0)
					sinfo = String.format("", i+1,arrayCmdName.get(i));
				else
					sinfo = String.format("", i+1,arrayCmdName.get(i),arrayPrice.get(i));
				
				ret = printer.Prn_PrintString(sinfo);
				if(ret != 0) break;
			}
			
			if(ret == 0)
				ret = printer.Prn_PrintString("");
		}
		
		return(ret);
	}
}
