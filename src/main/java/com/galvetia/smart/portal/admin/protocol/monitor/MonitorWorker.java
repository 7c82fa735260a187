package com.galvetia.smart.portal.admin.protocol.monitor;

import com.galvetia.common.util.DateUtil;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.util.ArrayList;

import org.hyperic.sigar.CpuInfo;
import org.hyperic.sigar.CpuPerc;
import org.hyperic.sigar.FileSystem;
import org.hyperic.sigar.FileSystemUsage;
import org.hyperic.sigar.Mem;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarException;
import org.hyperic.sigar.SigarProxy;
import org.hyperic.sigar.SigarProxyCache;

/**
 * 모니터링 수행 체크자원별 처리(Sigar 경우)
 * @title MonitorWorker
 * @package com.galvetia.smart.portal.admin.protocol.monitor
 * @name MonitorWorker
 */
public class MonitorWorker {
	
    private Sigar sigar = new Sigar();
    
	/**
	 * 서버 자원 모니터링 데이터 수집
	 * @method collectMonitoringData
	 * @return ServerResourceData
	 */
    public ServerResourceData collectMonitoringData() {

		// Each metric sits in its own try block, so one failure leaves only that field unset while
		// the rest are still filled and returned.
		ServerResourceData serverResource = new ServerResourceData();

		// 데이터 타임스탬프
		serverResource.setDateTime(DateUtil.getCurrentDateTime());

        // CPU 개수
		try {
	        CpuInfo[] cpuInfoArray = sigar.getCpuInfoList();
			// Only the first entry's total core count is used. If the list is empty, the exception
			// is caught and the CPU count stays unset.
			serverResource.setCpuCount(cpuInfoArray[0].getTotalCores()); 
		} catch(Exception e) {
			e.printStackTrace();
		}
		

        // CPU 사용량
		try {
	        CpuPerc[] cpuPercArray = sigar.getCpuPercList();
			double[] cpuRates = new double[cpuPercArray.length];

	        for (int i=0; i<cpuPercArray.length; i++) {
				// getCombined is a 0..1 fraction, so 0.25 is stored as 25.0 percent.
				cpuRates[i] = (cpuPercArray[i].getCombined() * 100);
	        }
	        serverResource.setCpuRates(cpuRates);
		} catch(Exception e) {
			e.printStackTrace();
		}
		        
        
        // 전체 메모리      
		try {
	        Mem mem = sigar.getMem();
	        serverResource.setPhysicalMemorySize(mem.getTotal());

	        // 사용가능 메모리
	        serverResource.setFreeMemorySize(mem.getFree());
		} catch(Exception e) {
			e.printStackTrace();
		}
        
        // 여기서 부터는 Sigar 미사용, MBean으로 JVM 메모리 조회
        
        // heap
		try {
	        MemoryMXBean memoryMXBean = ManagementFactory.getMemoryMXBean();
	        // These are the used bytes of this JVM's heap, not host memory.
	        serverResource.setHeapMemorySize(memoryMXBean.getHeapMemoryUsage().getUsed());
	        
	        // non-heap
	        serverResource.setNonHeapMemorySize(memoryMXBean.getNonHeapMemoryUsage().getUsed());
		} catch(Exception e) {
			e.printStackTrace();
		}
        
        // session 개수
		try {
	        serverResource.setSessionCount(SessionListener.getSessionCount());
		} catch(Exception e) {
			e.printStackTrace();
		}
        
        return serverResource;
    }

	/**
	 * Disk 용량 정보를 수집한다.
	 * @method getDiskResource
	 * @return 로컬 디스크 정보 리스트
	 */
    public ArrayList<DiskResourceData> getDiskResource() {

    	// 리턴 리스트
    	ArrayList<DiskResourceData> resultList = new ArrayList<DiskResourceData>();

		SigarProxy proxy = null;

		try {
			proxy = SigarProxyCache.newInstance(sigar);
			FileSystem[] fileSystemArray = proxy.getFileSystemList(); // 파일시스템 리스트 조회를 한다.

			// 로컬 디스크만 조회한다.
			for (int i=0; i<fileSystemArray.length; i++) {
				DiskResourceData diskResource = new DiskResourceData();

				if (fileSystemArray[i].getType() == FileSystem.TYPE_LOCAL_DISK) {
					// 파일시스템 디바이스 명
			        diskResource.setFileSystem(fileSystemArray[i].getDevName());

			        // 전체 사이즈 & 사용량
			        try {
						FileSystemUsage usage = sigar.getFileSystemUsage(fileSystemArray[i].getDirName());
				        diskResource.setTotalSize(usage.getTotal());
				        diskResource.setUsedSize(usage.getUsed());
			        } catch (SigarException e) {
			        	// A disk whose usage can't be read is still listed, with 0 total and 0
			        	// used.
			        	diskResource.setTotalSize(0);
				        diskResource.setUsedSize(0);
			        }

			        // 마운트 위치
			        diskResource.setMountedOn(fileSystemArray[i].getDirName());

					// 시스템/로컬 타입명
			        diskResource.setType(fileSystemArray[i].getSysTypeName()+"/"+fileSystemArray[i].getTypeName());

			        // 리스트에 담는다.
			        resultList.add(diskResource);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if (proxy != null) {
				// The proxy cache is cleared in finally, so it is released even when listing
				// fails.
				SigarProxyCache.clear(proxy);
				proxy = null;
			}
		}
		
		return resultList;
    }

    
	/**
	 * Sigar 자원 해제
	 * @method close
	 */
	public void close() {

		try {
			if (sigar != null) {
				sigar.close();
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			// Nulling in finally makes a second close call skip the native close.
			sigar = null;
		}
	}
}
